/*
 * Drives the app under Robolectric from the first-run welcome screen to the dashboard and then
 * across the dashboard's bottom navigation. The first test checks that opening a reservation
 * leaves the stored "initialized" flag unset, and that the continue button sets it, finishes the
 * welcome screen and starts the Dashboard. The second test selects each navigation item in turn
 * and checks the fragment shown, the settings button and the toolbar title. It then checks that
 * the push token reached the backend profile for the stored device id and that the topic set holds
 * only "all".
 */
package nl.evbebex

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.SettingsScreen
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.controller.home.reservation.ReservationScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WelcomeDashboardTest {

    @Test
    fun welcomeReservationKeepsTheFirstRunContinueRemembersItAndOpensDashboard() {
        val welcome = startApp(initialized = false) as WelcomeScreen
        welcome.findViewById<View>(R.id.reservation_btn).performClick()
        startNext(welcome, ReservationScreen::class.java)
        // Opening a reservation must not count as finishing the first run, so the flag is still
        // false here. A missing key also reads as false.
        assertFalse(prefs().getBoolean("initialized", false))

        welcome.findViewById<View>(R.id.continue_btn).performClick()
        assertTrue(prefs().getBoolean("initialized", false))
        assertTrue(welcome.isFinishing)
        startNext(welcome, Dashboard::class.java)
    }

    @Test
    fun dashboardNavigatesWithTranslatedTitlesSettingsOnHomeOnlyAndAppendsThePushToken() {
        val dashboard = startApp() as Dashboard
        val nav = dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val settings = dashboard.findViewById<View>(R.id.settings_btn)
        val title = dashboard.findViewById<TextView>(R.id.toolbar_title)
        // The titles are read for every index from 0 to size-1, so the menu must hold exactly
        // these five labels, in this order.
        assertEquals(listOf("Home", "Programma", "Faciliteiten", "Parkkaart", "Evenbeek TV"),
            (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertTrue(settings.isShown)
        settings.performClick()
        startNext(dashboard, SettingsScreen::class.java)

        // Home comes last and has a null title. On Home the settings button shows and the toolbar
        // title is hidden; every other tab shows the reverse. Ending on Home also checks that Home
        // can be reached back from another tab.
        for ((dest, text, screen) in listOf(Triple(R.id.animationOverview, "Programma", "AnimationOverview"),
                Triple(R.id.facilityOverview, "Faciliteiten", "FacilityOverview"), Triple(R.id.mapScreen, "Parkkaart", "MapScreen"),
                Triple(R.id.tvOverview, "Evenbeek TV", "TvOverview"), Triple(R.id.home, null, "Home"))) {
            nav.selectedItemId = dest
            settle(300)
            // The screen on view is the primary navigation fragment of the host fragment's child
            // manager. The check compares only its class's simple name.
            val fragment = dashboard.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
                .childFragmentManager.primaryNavigationFragment!!
            assertEquals(screen, fragment.javaClass.simpleName)
            // The message names the screen, so a failure shows which tab broke the settings rule.
            assertEquals("settings on $screen", text == null, settings.isShown)
            assertEquals(text != null, title.isShown)
            if (text != null) assertEquals(text, title.text.toString())
        }
        // After the return to Home, the toolbar image is visible in place of the title.
        assertTrue(dashboard.findViewById<View>(R.id.toolbar_img).isShown)

        // The expected token is the one the messaging instance hands out. The profile is looked up
        // in the backend state by the DEVICE_TOKEN_ID stored in preferences, and its push_tokens
        // must contain that token.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        waitFor("the push token on the device profile") {
            Backend.state().getAsJsonObject("profiles").getAsJsonObject(prefs().getString("DEVICE_TOKEN_ID", ""))
                .getAsJsonArray("push_tokens").any { it.asString == token }
        }
        // The topics are read from the "firebase_messaging" preferences file, opened with mode 0,
        // which is private. The set must contain exactly one topic, "all".
        assertEquals(setOf("all"), RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", 0)
            .getStringSet("topics", null))
    }
}
