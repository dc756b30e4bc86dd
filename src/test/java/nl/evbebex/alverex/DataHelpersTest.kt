/*
 * Tests the library's lower-level helpers. These are the Volley post wrapper, which hands back the
 * JSON answer or null, and the preference accessors with the language setting. They also include
 * the date formatter, the field validators, the password hash and DefaultData's accessors for each
 * content type. Each DefaultData is parsed with Gson from a JSON literal, so the tests show what
 * every accessor returns when data is present, missing or of the wrong kind.
 */
package nl.evbebex.alverex

import android.widget.EditText
import com.google.gson.Gson
import nl.alverex.api.ApiHelper
import nl.alverex.api.Router
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.encryptPassword
import nl.alverex.wemalibrary.isValidEmail
import nl.alverex.wemalibrary.isValidPhone
import nl.alverex.wemalibrary.toReadableDateWithoutYear
import nl.evbebex.Backend
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.prefs
import nl.evbebex.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 23 and the formatting rules the app rests on. */
@RunWith(RobolectricTestRunner::class)
class DataHelpersTest {

    /**
     * Parses one JSON object into DefaultData with a fresh Gson instance.
     */
    private fun data(json: String) = Gson().fromJson(json, DefaultData::class.java)

    @Test
    fun postGivesTheAnswersJsonOrNullOnAnError() {
        Backend.start()
        Robolectric.buildActivity(WelcomeScreen::class.java).setup()
        val answers = mutableListOf<JSONObject?>()
        // With language "en" the backend gives the English title, unlike the Dutch "Programma"
        // that AccountTest receives without this parameter.
        ApiHelper.volleyHelper.post(Router.url, hashMapOf("module" to "GeneralValue", "action" to "get", "language" to "en")) { answers += it }
        waitFor("the answer") { answers.size == 1 }
        assertEquals("Programme", answers[0]!!.getJSONObject("data").getJSONObject("translations").getString("program_overview_title"))
        // Replacing /api with /missing gives a URL that the backend fails on. The handler still
        // runs once, with null, so the list reaches two entries.
        ApiHelper.volleyHelper.post(Router.url.replace("/api", "/missing"), hashMapOf()) { answers += it }
        waitFor("the failed answer") { answers.size == 2 }
        assertNull(answers[1])
    }

    @Test
    fun preferencesDatesAndFieldRules() {
        val screen = Robolectric.buildActivity(WelcomeScreen::class.java).setup().get()
        SharedPreferenceHelper.savePreferenceString("name", "Jan")
        SharedPreferenceHelper.savePreferenceInteger("count", 3)
        SharedPreferenceHelper.savePreferenceBoolean("on", true)
        assertEquals("Jan", prefs().getString("name", ""))
        // Keys that were never saved give back the defaults passed in: "-" for the string and 0
        // for the integer.
        assertEquals(listOf<Any>("Jan", "-", 3, 0, true),
            listOf(SharedPreferenceHelper.getPreferenceString("name", ""), SharedPreferenceHelper.getPreferenceString("other", "-"),
                SharedPreferenceHelper.getPreferenceInteger("count", 0), SharedPreferenceHelper.getPreferenceInteger("none", 0),
                SharedPreferenceHelper.getPreferenceBoolean("on", false)))

        // Without a stored language, the helper gives "nl" for this screen.
        assertEquals("nl", SharedPreferenceHelper.getLanguage(screen))
        // The time part is dropped, the day has no leading zero and the month is named in Dutch,
        // so 2025-07-10 09:30:00 becomes "10 juli".
        assertEquals("10 juli", "2025-07-10 09:30:00".toReadableDateWithoutYear())
        SharedPreferenceHelper.setLanguage("de")
        // After setLanguage("de") the month names come out in German, and a date without a time is
        // accepted as well.
        assertEquals("5 März", "2025-03-05".toReadableDateWithoutYear())
        // Text that cannot be read as a date comes back unchanged.
        assertEquals("morgen", "morgen".toReadableDateWithoutYear())

        // Each rule runs on an EditText holding the text, because the validators are extension
        // functions on the field.
        fun field(text: String) = EditText(screen).apply { setText(text) }
        // Spaces around the address are accepted. A domain without a dot fails, and so does text
        // without an @.
        assertEquals(listOf(true, false, false), listOf(" gast@example.nl ", "gast@example", "gast.example.nl").map { field(it).isValidEmail() })
        // Digits with a leading plus and spaces pass; plain letters fail.
        assertEquals(listOf(true, false), listOf("+31 6 12345678", "bellen").map { field(it).isValidPhone() })
        // The hex digest of a fixed password is pinned here, so any change in how passwords are
        // hashed fails this check.
        assertEquals("bd5b2808c72051ed9530280160b6199cc149cb0d94b1e3ac7db5a50b6c9621c1", encryptPassword("welkom01"))
    }

    @Test
    fun defaultDataConvertsWhatTheServerSends() {
        Robolectric.buildActivity(WelcomeScreen::class.java).setup()
        val options = """"dataOptions":["Ja","Nee"]"""
        // The select data is a string index into dataOptions, counted from 0: "1" picks Nee, the
        // second option. "2" is out of range and "x" is not a number, so both give an empty
        // string.
        assertEquals(listOf("Nee", "", ""), listOf("\"1\"", "\"2\"", "\"x\"").map { data("""{"type":"select","data":$it,$options}""").getDataFromOptions() })
        // Without dataOptions, even index 0 gives an empty string.
        assertEquals("", data("""{"type":"select","data":"0"}""").getDataFromOptions())

        val text = data("""{"type":"text","data":"Zwembad"}""")
        // A missing data field reads as an empty string rather than null.
        assertEquals(listOf("Zwembad", ""), listOf(text.string, data("""{"type":"text"}""").string))
        assertEquals(listOf("a.png", "b.png"), data("""{"type":"image","data":["a.png","b.png"]}""").stringarray)
        // A text block read as stringarray gives an empty list.
        assertEquals(listOf<String>(), text.stringarray)
        // A missing data field reads as false, and text read through getInt gives 0.
        assertEquals(listOf(true, false), listOf(data("""{"data":true}""").getBoolean(), data("{}").getBoolean()))
        assertEquals(listOf(12, 0), listOf(data("""{"data":12}""").getInt(), text.getInt()))

        // getContent parses the nested blocks as DefaultData, each keeping its own type and data.
        // A plain text block has no nested blocks and gives an empty list.
        val content = data("""{"type":"content","data":[{"type":"text","data":"Titel"},{"type":"media","data":["a.png"]}]}""").getContent()
        assertEquals(listOf("text", "media"), content.map { it.type })
        assertEquals("Titel", content[0].string)
        assertEquals(listOf("a.png"), content[1].stringarray)
        assertTrue(text.getContent().isEmpty())

        val credentials = data("""{"type":"credentials","data":{"username":"gast","password":"geheim"}}""").getCredentials()
        assertEquals("gast" to "geheim", credentials.username to credentials.password)
        // Missing credential fields and missing link fields both read as empty strings.
        assertEquals("" to "", data("{}").getCredentials().let { it.username to it.password })
        val link = data("""{"type":"external_link","data":{"label":"Boeken","url":"https://example.nl"}}""").getExternallink()
        assertEquals("Boeken" to "https://example.nl", link.label to link.url)
        assertEquals("", text.getExternallink().url)
    }
}
