/*
 * Registers the device with the test backend, then changes its server profile step by step. The
 * profile is read under the device id that registration stores in preferences. Later checks depend
 * on the state left by earlier steps, so the order matters. The push token and user id added here
 * are checked after the whole-profile update, and the token is checked again after the reset.
 */
package nl.evbebex.alverex

import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.evbebex.Backend
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.prefs
import nl.evbebex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 21: the device's push profile, registered once and then changed on the server. */
@RunWith(RobolectricTestRunner::class)
class DeviceProfileTest {

    /**
     * Passes the call a completion callback that sets a flag, then waits under the given
     * description until the flag is set.
     */
    private fun call(what: String, action: (() -> Unit) -> Unit) {
        var done = false
        action { done = true }
        waitFor(what) { done }
    }

    @Test
    fun registersOnceThenChangesTheServersProfile() {
        Backend.start()
        Robolectric.buildActivity(WelcomeScreen::class.java).setup()

        call("the registration") { DeviceProfileHelper.registerDevice(it) }
        val id = prefs().getString("DEVICE_TOKEN_ID", "")!!
        fun profile() = Backend.state().getAsJsonObject("profiles").getAsJsonObject(id)
        // A newly registered profile starts with an empty push_tokens array.
        assertTrue(profile().getAsJsonArray("push_tokens").isEmpty)

        // Registered already: the handler runs at once, without a request, and the id stays.
        var again = false
        DeviceProfileHelper.registerDevice { again = true }
        assertTrue(again)
        assertEquals(id, prefs().getString("DEVICE_TOKEN_ID", ""))

        call("the push token") { DeviceProfileHelper.appendPushToken("token-1", it) }
        assertEquals(listOf("token-1"), profile().getAsJsonArray("push_tokens").map { it.asString })

        call("the user id") { DeviceProfileHelper.appendUserId("u-1001", it) }
        assertEquals("u-1001", profile().get("user_id").asString)

        // Only the given key changes and the earlier user id stays, so the update merges into the
        // profile rather than replacing it.
        call("the whole profile") { DeviceProfileHelper.updateWholeProfileToken(mapOf("language" to "de"), it) }
        assertEquals("de", profile().get("language").asString)
        assertEquals("u-1001", profile().get("user_id").asString)

        call("the reset") { DeviceProfileHelper.reset(it) }
        // The reset clears user_id to an empty string but keeps the push tokens.
        assertEquals("", profile().get("user_id").asString)
        assertEquals(listOf("token-1"), profile().getAsJsonArray("push_tokens").map { it.asString })
    }
}
