/*
 * Checks the language and push settings. The language test cycles through three languages. Each
 * choice stores LANG, switches the locale at once and restarts the app from the splash screen with
 * a cleared task. The test rebuilds the splash and dashboard from that restart intent and checks
 * the translated tab title, the first video title, the language on the server profile and the push
 * value. The push test starts with push off and toggles it twice through the same confirmation
 * dialog, checking the stored flag, the messaging topics and the tokens on the profile.
 */
package nl.evbebex

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.SettingsScreen
import nl.evbebex.controller.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Reads the topics Firebase Messaging stores in its own preferences file; the default is an
     * empty set when nothing is stored yet.
     */
    private fun topics() = RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", 0)
        .getStringSet("topics", setOf())

    private fun openSettings(dashboard: Dashboard): SettingsScreen {
        dashboard.findViewById<View>(R.id.settings_btn).performClick()
        return startNext(dashboard, SettingsScreen::class.java)
    }

    /** The title of the first video on the TV tab, then back to Home. */
    private fun firstVideo(dashboard: Dashboard): String {
        // Switches to the TV tab, waits for the first row, reads its title and switches back to
        // Home before returning.
        val tabs = dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        tabs.selectedItemId = R.id.tvOverview
        // A lambda so the lookup runs again on each call, because the TV fragment only appears
        // after the tab switch.
        val list = { dashboard.supportFragmentManager.findFragmentById(R.id.main_fragment)!!.childFragmentManager.primaryNavigationFragment?.view?.findViewById<RecyclerView>(R.id.tv_list) }
        waitFor("the videos") { list()?.findViewHolderForAdapterPosition(0) != null }
        val title = list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
        tabs.selectedItemId = R.id.home
        settle(100)
        return title
    }

    @Test
    fun aChosenLanguageIsSavedAndTheAppRestartsWithItsTranslations() {
        val first = startApp() as Dashboard
        // The app starts in Dutch.
        assertEquals("Rondleiding door het park", firstVideo(first))
        var settings = openSettings(first)
        val shown = visibleTexts(settings.window.decorView)
        assertTrue(shown.containsAll(listOf("Instellingen", "Taal", "Pushberichten uitgeschakeld")) && "Evbebex" !in shown)
        // Each entry destructures into the language code, the expected tab title, the expected
        // "no" text and the expected first video title. The loop ends with nl, so the app finishes
        // in its starting language.
        for ((language, program, no, video) in listOf(listOf("en", "Programme", "No", "Tour of the park"),
                listOf("de", "Programm", "Nein", "Rundgang durch den Park"), listOf("nl", "Programma", "Nee", "Rondleiding door het park"))) {
            settings.findViewById<View>(R.id.select_language).performClick()
            // The dialog lists nl, de, en in that order, so indexOf maps a code to its entry.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(listOf("nl", "de", "en").indexOf(language))
            assertEquals(language, prefs().getString("LANG", null))
            // The settings screen's own resources switch before the restart.
            assertEquals(language, settings.resources.configuration.locales[0].language)

            val restart = shadowOf(settings).nextStartedActivity
            assertEquals(SplashScreen::class.java.name, restart.component!!.className)
            // The restart clears the task, so no screen in the old language remains behind the
            // splash screen.
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            // Built from the restart intent itself, so any extras it carries reach the new splash
            // screen.
            val splash = Robolectric.buildActivity(SplashScreen::class.java, restart).setup().get()
            waitFor("the restart") { shadowOf(splash).peekNextStartedActivity() != null }
            val dashboard = startNext(splash, Dashboard::class.java)
            // Menu item 1 is the program tab, whose title comes from the app's translations.
            assertEquals(program, dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(1).title.toString())
            // the list cached in the previous language is fetched again
            assertEquals(video, firstVideo(dashboard))
            // The server's profile is updated asynchronously after the restart.
            waitFor("the language on the device profile") { profile().get("language")?.asString == language }
            settings = openSettings(dashboard)
            assertEquals(no, settings.findViewById<TextView>(R.id.push_value).text.toString())
        }
    }

    @Test
    fun theStoredLanguageAppliesToTheAppsOwnStringsFromTheStart() {
        // Committed before startApp(), which resets in-memory caches but leaves this preference in
        // place.
        prefs().edit().putString("LANG", "de").commit()
        val settings = openSettings(startApp() as Dashboard)
        // German is applied from the first screen, without any restart.
        assertEquals("Nein", settings.findViewById<TextView>(R.id.push_value).text.toString())
    }

    @Test
    fun pushTurnedOnSubscribesAndAppendsTheTokenAndTurnedOffUnsubscribes() {
        prefs().edit().putBoolean("PUSH_ENABLED", false).commit()
        val dashboard = startApp() as Dashboard
        // The test waits for the device profile to exist, then settles so that any token
        // registration would have arrived.
        waitFor("the device profile") { profile()?.get("language") != null }
        settle(500)
        assertEquals(0, profile().getAsJsonArray("push_tokens").size())
        assertEquals(setOf<String>(), topics())

        val settings = openSettings(dashboard)
        val value = settings.findViewById<TextView>(R.id.push_value)
        // Both strings come from the app's resources in the current language.
        val (yes, no) = settings.getString(R.string.yes) to settings.getString(R.string.no)
        // With push off the row shows yes, so the value answers the question whether push is
        // disabled.
        assertEquals(yes, value.text.toString())
        // Each answer opens the same question, checks its text and taps the given button.
        fun answer(button: Int) {
            settings.findViewById<View>(R.id.push_settings).performClick()
            val question = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("Wil je pushberichten uitschakelen?", shadowOf(question).message.toString())
            question.getButton(button).performClick()
            settle(100)
        }

        // Answering no to disabling turns push on: the flag becomes true, the app subscribes to
        // "all" and the token reaches the profile.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(no, value.text.toString())
        assertTrue(prefs().getBoolean("PUSH_ENABLED", false))
        assertEquals(setOf("all"), topics())
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // The token reaches the server profile asynchronously, so the test waits for it.
        waitFor("the push token on the device profile") { profile().getAsJsonArray("push_tokens").any { it.asString == token } }

        // Answering yes turns push off: the flag becomes false and every topic is unsubscribed.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(yes, value.text.toString())
        assertFalse(prefs().getBoolean("PUSH_ENABLED", true))
        assertEquals(setOf<String>(), topics())
    }
}
