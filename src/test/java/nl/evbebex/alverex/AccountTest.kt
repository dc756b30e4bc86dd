/*
 * Checks the library's account calls against the test backend, each with a WelcomeScreen set up
 * first. The first test logs in with a wrong and then a right password, then uses the returned
 * session token for a regular call and a custom call. It sees an error answer reach the screen
 * instead of the handler, then logs out and finds the same token in the backend log for each later
 * call. The second test records a password reset and runs the store version check through to the
 * update dialog.
 */
package nl.evbebex.alverex

import android.content.DialogInterface
import nl.alverex.api.ApiHelper
import nl.alverex.model.DefaultModel
import nl.alverex.wemalibrary.DialogHelper
import nl.evbebex.Backend
import nl.evbebex.BuildConfig
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.model.GeneralValue
import nl.evbebex.model.News
import nl.evbebex.visibleTexts
import nl.evbebex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** Job 20: the account calls as a screen of an app makes them. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Returns the session_token sent with each logged request whose action matches. The JSON
     * elements are compared through toString, which keeps their quotes, so the action is wrapped
     * in quotes and the token has its quotes trimmed. For example, an entry with action "logout"
     * and session_token "abc" gives abc for "logout".
     */
    private fun tokensSentFor(action: String) = Backend.state().getAsJsonArray("log").map { it.asJsonObject }
        .filter { it.get("action").toString() == "\"$action\"" }.map { it.get("session_token").toString().trim('"') }

    @Test
    fun loginKeepsTheSessionForLaterCallsAndLogoutEndsIt() {
        Backend.start()
        val screen = Robolectric.buildActivity(WelcomeScreen::class.java).setup().get()

        // A refused login reaches the handler with an empty string, not null. So the wait is for a
        // non-null value and the check is for the empty string.
        var refused: String? = null
        ApiHelper.login("gast@example.nl", "fout", "Account") { refused = it }
        waitFor("the refused login") { refused != null }
        assertEquals("", refused)

        var token = ""
        // A good login hands back the session token, which is the key of the backend's sessions
        // map. Its user_name shows which account the session belongs to.
        ApiHelper.login("gast@example.nl", "welkom01", "Account") { token = it }
        waitFor("the login") { token != "" }
        assertEquals("gast@example.nl", Backend.state().getAsJsonObject("sessions").getAsJsonObject(token).get("user_name").asString)

        var news: DefaultModel? = null
        ApiHelper.doRegularCall(hashMapOf("module" to "News", "action" to "getAllForApp")) { news = it }
        waitFor("the news") { news != null }
        // getItems parses the answer's items as News, and the first one must have a non-empty
        // title.
        assertTrue(news!!.data.getItems(Array<News>::class.java).first().title.string.isNotEmpty())

        var general: Any? = null
        // A custom call parses the answer into the given class, here GeneralValue. Its
        // translations map carries the Dutch label that the dashboard shows as the program tab's
        // title.
        ApiHelper.doCustomCall(hashMapOf("module" to "GeneralValue", "action" to "get"), GeneralValue::class.java) { general = it }
        waitFor("the translations") { general != null }
        assertEquals("Programma", (general as GeneralValue).data!!.translations!!["program_overview_title"])

        // An error answer reaches the user as a snackbar, not the handler.
        var handled = false
        // The module is one the backend does not know, so the backend answers with an error. The
        // handler flag stays false while the error text appears in the screen's views.
        ApiHelper.doRegularCall(hashMapOf("module" to "Nothing", "action" to "get")) { handled = true }
        waitFor("the error snackbar") { "Onbekend verzoek." in visibleTexts(screen.window.decorView) }
        assertFalse(handled)

        var loggedOut = false
        ApiHelper.logout("Account") { loggedOut = true }
        waitFor("the logout") { loggedOut }
        // The token is gone from the backend's sessions. Each of the three later actions must have
        // sent this same token, which shows that the session carried over from login.
        assertFalse(Backend.state().getAsJsonObject("sessions").has(token))
        listOf("getAllForApp", "get", "logout").forEach { assertTrue(it, token in tokensSentFor(it)) }
    }

    @Test
    fun passwordResetAndPlayStoreVersionCheck() {
        Backend.start()
        Robolectric.buildActivity(WelcomeScreen::class.java).setup()

        // The count is taken before the call because the backend may already hold earlier resets.
        // The new reset must be one more than this count and the last entry.
        val resets = Backend.state().getAsJsonArray("password_resets").size()
        var done = false
        ApiHelper.forgotPassword("Gast@Example.nl", "Account") { done = true }
        waitFor("the password reset") { done }
        val recorded = Backend.state().getAsJsonArray("password_resets")
        assertEquals(resets + 1, recorded.size())
        // The address was given with capitals but is recorded in lower case.
        assertEquals("gast@example.nl", recorded.last().asJsonObject.get("user_name").asString)

        var storeVersion: String? = null
        ApiHelper.checkPlaystoreVersion {
            storeVersion = it.data?.value
            // The handler itself decides whether to show the dialog: a store version different
            // from this build's VERSION_NAME opens the update dialog.
            if (storeVersion != BuildConfig.VERSION_NAME) DialogHelper.showUpdateDialog()
        }
        waitFor("the version check") { storeVersion != null }
        // The dialog checks below rely on 1.2.0 differing from VERSION_NAME.
        assertEquals("1.2.0", storeVersion)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Er is een nieuwe versie van de app beschikbaar!", org.robolectric.Shadows.shadowOf(dialog).message)
        // The positive button must close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the dialog to close") { !dialog.isShowing }
    }
}
