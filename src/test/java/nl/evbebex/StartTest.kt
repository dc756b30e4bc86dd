/*
 * Checks both start paths. On a first run the splash leads to the welcome screen after loading
 * translations and home news and registering a Dutch device profile. On a later run it leads to
 * the dashboard with facilities loaded.
 */
package nl.evbebex

import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.helper.DataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunOpensWelcomeLaterRunsTheDashboardWithTranslationsAndHomeData() {
        assertTrue(startApp(initialized = false) is WelcomeScreen)
        assertEquals("Programma", DataStorage.translations["program_overview_title"])
        assertTrue(DataStorage.homeResponse.news.isNotEmpty())
        val profileId = prefs().getString("DEVICE_TOKEN_ID", "")!!
        val profile = Backend.state().getAsJsonObject("profiles").getAsJsonObject(profileId)
        assertEquals("nl", profile.get("language").asString)

        assertTrue(startApp() is Dashboard)
        assertTrue(DataStorage.homeResponse.facilities.isNotEmpty())
    }
}
