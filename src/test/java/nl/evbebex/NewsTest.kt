/*
 * Checks the news list and detail screens under Robolectric. The list loads four items, reloads
 * them on a pull-to-refresh after its data is cleared, and opens a detail whose texts, image
 * slider and call-to-action link are asserted. The second test fills DataStorage.news through
 * Api.getAllNews and opens details directly from Gson-serialised items. It covers one image,
 * tapped to a full-screen dialog, and no image. texts reads the title, date and description
 * trimmed, and pull fakes the drag gesture.
 */
package nl.evbebex

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import nl.alverex.controller.FullImageScreen
import nl.evbebex.api.Api
import nl.evbebex.controller.home.news.NewsDetail
import nl.evbebex.controller.home.news.NewsOverview
import nl.evbebex.helper.DataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    private fun texts(detail: NewsDetail) =
        listOf(R.id.news_title, R.id.date, R.id.description).map { detail.findViewById<TextView>(it).text.toString().trim() }

    /**
     * A finger pulls the list down from its top: the spinner starts. Its view animation (never drawn under
     * Robolectric) would then call the screen's refresh listener, so that is called here.
     */
    private fun pull(swipe: SwipeRefreshLayout) {
        // All events share one timestamp and x = 50, while y goes from 10 down to 400. The drag is
        // long enough for the layout to enter its refreshing state.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        assertTrue(swipe.isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun newsListRefreshesOnPullAndATapShowsTheDetailWithImagesAndCallToAction() {
        startApp()
        val overview = Robolectric.buildActivity(NewsOverview::class.java).setup().get()
        val list = overview.findViewById<RecyclerView>(R.id.news_list)
        // Four items are expected. settle lets the rows lay out before their texts are read.
        waitFor("the news") { list.adapter?.itemCount == 4 }
        settle(100)
        assertTrue(visibleTexts(overview.window.decorView).containsAll(listOf("Nieuws", "Buitenbad weer open", "10 juli")))

        // Clearing the shared list and redrawing drops the count. Reaching four again can then
        // only come from the reload the pull triggers.
        DataStorage.news = listOf()
        list.adapter!!.notifyDataSetChanged()
        val swipe = overview.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        pull(swipe)
        waitFor("the news after a pull") { list.adapter!!.itemCount == 4 }
        // The spinner has stopped once the reload is done.
        assertFalse(swipe.isRefreshing)

        settle(100)
        // Position 1 is the second item, whose detail has two images and a call to action.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = startNext(overview, NewsDetail::class.java)
        assertEquals(listOf("Nieuwe zomerkaart", "8 juli", "Proef de nieuwe zomerkaart van Restaurant De Beekhoeve."), texts(detail))
        val slider = detail.findViewById<ViewGroup>(R.id.multiple_img)
        assertTrue(slider.isShown)
        // The slider's first child is a ViewPager whose adapter has one page per image.
        assertEquals(2, (slider.getChildAt(0) as ViewPager).adapter!!.count)
        val cta = detail.findViewById<TextView>(R.id.cta_btn)
        assertEquals("Reserveer een tafel", cta.text.toString())
        cta.performClick()
        val link = shadowOf(detail).nextStartedActivity
        // The call to action opens its link as a plain VIEW intent.
        assertEquals(Intent.ACTION_VIEW to "https://evenbeek.example/restaurant", link.action to link.dataString)
    }

    @Test
    fun newsDetailShowsOneImageFullScreenOnTapAndNothingForNoImagesOrCallToAction() {
        startApp()
        // The callback is empty; only the side effect of filling DataStorage.news is used.
        Api.getAllNews {}
        waitFor("the news") { DataStorage.news.size == 4 }
        // The detail receives its item as JSON in the "news" extra, so no list screen is needed.
        fun open(i: Int) = Robolectric.buildActivity(NewsDetail::class.java,
            Intent().putExtra("news", Gson().toJson(DataStorage.news[i]))).setup().get()

        val one = open(0)
        val image = one.findViewById<ImageView>(R.id.single_img)
        // The drawable is waited for rather than expected at creation.
        waitFor("the image") { image.drawable != null }
        assertFalse(one.findViewById<View>(R.id.multiple_img).isShown)
        assertFalse(one.findViewById<View>(R.id.cta_btn).isShown)
        image.performClick()
        // A tap on the single image opens a FullImageScreen dialog.
        assertTrue(ShadowDialog.getLatestDialog() is FullImageScreen)

        val none = open(3)
        settle(300)
        assertEquals("Welkom in het nieuwe seizoen", texts(none)[0])
        // Item 3 has no image, so neither the single image view nor the slider shows anything.
        assertNull(none.findViewById<ImageView>(R.id.single_img).drawable)
        assertFalse(none.findViewById<View>(R.id.multiple_img).isShown)
    }
}
