/*
 * Robolectric tests of the Home tab of the dashboard. They check the facility carousel, the
 * program list, the news slider and the buttons by the screen, intent or tab each one leads to. A
 * second test empties the program before the dashboard is built and expects the placeholder.
 * Helpers read a list row, the name of the screen now in the nav host, and the intent a tap
 * starts. After each started screen, globalContext is set back to the dashboard by hand.
 */
package nl.evbebex

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.facility.FacilityDetail
import nl.evbebex.controller.home.news.NewsDetail
import nl.evbebex.controller.home.news.NewsOverview
import nl.evbebex.controller.home.openingtimes.OpeningTimeOverview
import nl.evbebex.controller.home.reservation.ReservationScreen
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.globalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Only rows the list has laid out have a holder; a position not yet built throws.
     */
    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun fragmentName(dashboard: Dashboard) = dashboard.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!.javaClass.simpleName

    /** Taps the view of the Home screen now shown and returns the intent of the screen it starts. */
    private fun tap(dashboard: Dashboard, id: Int): Intent? {
        dashboard.findViewById<View>(id).performClick()
        // nextStartedActivity takes the intent off the queue, unlike peek, so each tap checks only
        // the screen it started itself.
        waitFor("the tap's answer", 3000) { shadowOf(dashboard).peekNextStartedActivity() != null }
        return shadowOf(dashboard).nextStartedActivity
    }

    @Test
    fun homeCarouselProgramNewsSliderAndButtonsLeadToTheirScreens() {
        val dashboard = startApp() as Dashboard
        settle(300)
        val facilities = dashboard.findViewById<RecyclerView>(R.id.facility_home_list)
        assertEquals(3, facilities.adapter!!.itemCount)
        row(facilities, 1).performClick()
        assertTrue(visibleTexts(startNext(dashboard, FacilityDetail::class.java).window.decorView).contains("Brasserie Het Bruggetje"))
        globalContext = dashboard // back on the dashboard, as its onResume does

        val program = dashboard.findViewById<RecyclerView>(R.id.animation_home_list)
        assertEquals(3, program.adapter!!.itemCount)
        // The location text puts the place and the time span on two lines.
        assertEquals(listOf("Voetbaltoernooi", "Sportveld\n10:00 tot 11:00"),
            listOf(R.id.title, R.id.location).map { row(program, 0).findViewById<TextView>(it).text.toString() })
        // With a program present, the placeholder stays hidden.
        assertFalse(dashboard.findViewById<View>(R.id.placeholder_animation).isShown)
        // a row bound again to an item without a register link shows no register button
        @Suppress("UNCHECKED_CAST") val adapter = program.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val recycled = adapter.createViewHolder(program, 0)
        // Binding one holder to item 0 and then item 1 gives VISIBLE and then GONE, so each bind
        // sets the button again instead of keeping the earlier state.
        val register = listOf(0, 1).map { adapter.bindViewHolder(recycled, it); recycled.itemView.findViewById<View>(R.id.register_btn).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE), register)

        val pager = dashboard.findViewById<ViewGroup>(R.id.news_slider).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // Tapping the first page opens that news item's detail.
        pager.getChildAt(0).performClick()
        assertTrue(visibleTexts(startNext(dashboard, NewsDetail::class.java).window.decorView).contains("Buitenbad weer open"))
        globalContext = dashboard

        assertEquals(NewsOverview::class.java.name, tap(dashboard, R.id.news_btn)!!.component!!.className)
        // The opening-times button is hidden here, and the snacks_order button carries its label
        // and opens its screen instead.
        assertFalse(dashboard.findViewById<View>(R.id.openingtime_btn).isShown)
        assertEquals("Openingstijden", dashboard.findViewById<TextView>(R.id.snacks_order).text.toString())
        assertEquals(OpeningTimeOverview::class.java.name, tap(dashboard, R.id.snacks_order)!!.component!!.className)
        assertEquals("Eten bestellen", dashboard.findViewById<TextView>(R.id.order_sandwiches_btn).text.toString())
        // The food order opens in a custom tab: ACTION_VIEW on the shop url, with the custom-tabs
        // session extra.
        val shop = tap(dashboard, R.id.order_sandwiches_btn)!!
        assertEquals(Intent.ACTION_VIEW to "https://shop-b.example/", shop.action to shop.dataString)
        assertTrue(shop.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // Without a linked booking: reservation opens the link screen, malfunctions only tell to link first.
        assertEquals(ReservationScreen::class.java.name, tap(dashboard, R.id.reservation_btn)!!.component!!.className)
        dashboard.findViewById<View>(R.id.malfunction_btn).performClick()
        waitFor("the snackbar") { visibleTexts(dashboard.window.decorView).contains("Zorg dat je eerst je boeking hebt gekoppeld") }
        // A snackbar shows instead of a screen, so nothing may start.
        assertNull(shadowOf(dashboard).nextStartedActivity)

        // The facility name on Home switches tabs rather than starting a screen.
        dashboard.findViewById<View>(R.id.facility_name).performClick()
        settle(300)
        assertEquals("FacilityOverview", fragmentName(dashboard))
        // Goes back to Home first, because all_animations is on the Home tab.
        dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.home
        settle(300)
        dashboard.findViewById<View>(R.id.all_animations).performClick()
        settle(300)
        assertEquals("AnimationOverview", fragmentName(dashboard))
    }

    @Test
    fun homeWithoutProgramShowsThePlaceholder() {
        startApp()
        // Emptied after startApp but before this dashboard builds its Home screen, so Home finds
        // no program.
        DataStorage.homeResponse.animation = listOf()
        val dashboard = Robolectric.buildActivity(Dashboard::class.java).setup().get()
        settle(200)
        assertTrue(visibleTexts(dashboard.window.decorView).contains("Er is geen programma gevonden"))
        // With no program items, no adapter is set at all.
        assertNull(dashboard.findViewById<RecyclerView>(R.id.animation_home_list).adapter)
    }
}
