package nl.evbebex

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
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

    private fun profile() = Backend.state().getAsJsonObject("profiles").getAsJsonObject(prefs().getString("DEVICE_TOKEN_ID", ""))

    private fun topics() = RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", 0)
        .getStringSet("topics", setOf())

    private fun openSettings(dashboard: Dashboard): SettingsScreen {
        dashboard.findViewById<View>(R.id.settings_btn).performClick()
        return startNext(dashboard, SettingsScreen::class.java)
    }

    @Test
    fun aChosenLanguageIsSavedAndTheAppRestartsWithItsTranslations() {
        var settings = openSettings(startApp() as Dashboard)
        assertTrue(visibleTexts(settings.window.decorView).containsAll(listOf("Instellingen", "Taal", "Pushberichten uitgeschakeld")))
        for ((language, program, no) in listOf(Triple("en", "Programme", "No"), Triple("de", "Programm", "Nein"), Triple("nl", "Programma", "Nee"))) {
            settings.findViewById<View>(R.id.select_language).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(listOf("nl", "de", "en").indexOf(language))
            assertEquals(language, prefs().getString("LANG", null))
            assertEquals(language, settings.resources.configuration.locales[0].language)

            val restart = shadowOf(settings).nextStartedActivity
            assertEquals(SplashScreen::class.java.name, restart.component!!.className)
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            val splash = Robolectric.buildActivity(SplashScreen::class.java, restart).setup().get()
            waitFor("the restart") { shadowOf(splash).peekNextStartedActivity() != null }
            val dashboard = startNext(splash, Dashboard::class.java)
            assertEquals(program, dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(1).title.toString())
            waitFor("the language on the device profile") { profile().get("language")?.asString == language }
            settings = openSettings(dashboard)
            assertEquals(no, settings.findViewById<TextView>(R.id.push_value).text.toString())
        }
    }

    @Test
    fun pushTurnedOnSubscribesAndAppendsTheTokenAndTurnedOffUnsubscribes() {
        prefs().edit().putBoolean("PUSH_ENABLED", false).commit()
        val dashboard = startApp() as Dashboard
        waitFor("the device profile") { profile()?.get("language") != null }
        settle(500)
        assertEquals(0, profile().getAsJsonArray("push_tokens").size())
        assertEquals(setOf<String>(), topics())

        val settings = openSettings(dashboard)
        val value = settings.findViewById<TextView>(R.id.push_value)
        val (yes, no) = settings.getString(R.string.yes) to settings.getString(R.string.no)
        assertEquals(yes, value.text.toString())
        fun answer(button: Int) {
            settings.findViewById<View>(R.id.push_settings).performClick()
            val question = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("Wil je pushberichten uitschakelen?", shadowOf(question).message.toString())
            question.getButton(button).performClick()
            settle(100)
        }

        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(no, value.text.toString())
        assertTrue(prefs().getBoolean("PUSH_ENABLED", false))
        assertEquals(setOf("all"), topics())
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        waitFor("the push token on the device profile") { profile().getAsJsonArray("push_tokens").any { it.asString == token } }

        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(yes, value.text.toString())
        assertFalse(prefs().getBoolean("PUSH_ENABLED", true))
        assertEquals(setOf<String>(), topics())
    }
}
