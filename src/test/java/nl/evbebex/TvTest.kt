/*
 * Checks the TV tab. It covers the listed video titles, a thumbnail request for each video id, the
 * detail screen, and what tapping the image does without and with the player app installed.
 * Requests are recorded before the tab switch, so thumbnail loads are caught. The player is made
 * present by registering a resolve info with Robolectric's package manager between the two taps.
 */
package nl.evbebex

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.tv.TvDetail
import nl.evbebex.controller.tv.TvOverview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The tall screen lets all video rows be laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1600dp")
class TvTest {

    @Test
    fun tvListsVideosWithThumbnailsAndPlaysOneInTheYouTubePlayerOrSaysThePlayerIsMissing() {
        val dashboard = startApp() as Dashboard
        val sent = sentRequests()
        dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tvOverview
        // The lambdas resolve the fragment, list and rows again on each call, because the fragment
        // appears only after the tab switch; a row not laid out is null.
        val fragment = { dashboard.supportFragmentManager.findFragmentById(R.id.main_fragment)!!.childFragmentManager.primaryNavigationFragment }
        val list = { fragment()?.view?.findViewById<RecyclerView>(R.id.tv_list) }
        val rows = { (0 until (list()?.adapter?.itemCount ?: 0)).map { list()!!.findViewHolderForAdapterPosition(it)?.itemView } }
        // Waits for TvOverview and for every row to be laid out before reading titles.
        waitFor("the videos") { fragment() is TvOverview && rows().run { isNotEmpty() && all { it != null } } }
        assertEquals(listOf("Rondleiding door het park", "Kinderdisco", "Wandelroutes"), rows().map { it!!.findViewById<TextView>(R.id.title).text.toString() })
        // Each video id must have its thumbnail URL queued; startsWith allows for the body that
        // sentRequests() appends after the URL.
        for (video in listOf("Xk3vR9pLq2E", "b7TnW0sYc4M", "Qe5hJ8uZa1K"))
            assertTrue(sent.any { it.startsWith("https://img.youtube.com/vi/$video/sddefault.jpg") })

        rows()[0]!!.performClick()
        val detail = startNext(dashboard, TvDetail::class.java)
        assertEquals("Rondleiding door het park", detail.findViewById<TextView>(R.id.news_title).text.toString())
        assertEquals("Ontdek De Evenbeek in drie minuten.", detail.findViewById<TextView>(R.id.description).text.toString().trim())

        // No YouTube app: its service-missing dialog, nothing started.
        detail.findViewById<android.view.View>(R.id.single_img).performClick()
        val missing = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(missing.isShowing)
        assertEquals("Installeer de YouTube-app om deze video af te spelen.", shadowOf(missing).message.toString())
        assertNull(shadowOf(detail).nextStartedActivity)

        // With the YouTube app installed its player gets the video.
        val player = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.google.android.youtube"; name = "StandalonePlayerActivity" } }
        // Registers an activity for the player's start action in the player package, so the
        // package manager reports the player as installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            Intent("com.google.android.youtube.api.StandalonePlayerActivity.START").setPackage("com.google.android.youtube"), player)
        detail.findViewById<android.view.View>(R.id.single_img).performClick()
        // The player is started for a result; its intent names the player package and carries the
        // first video's id as video_id.
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals("com.google.android.youtube", started.intent.`package`)
        assertEquals("Xk3vR9pLq2E", started.intent.getStringExtra("video_id"))
    }
}
