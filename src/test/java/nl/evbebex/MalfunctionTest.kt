/*
 * Drives the malfunction report screens under Robolectric as a user would, and checks both what
 * they show and what the backend state records. The first test links a booking, opens the overview
 * from the dashboard and sends a report with a photo, then expects it in the backend and in the
 * reloaded list. The second covers the refusals: no linked booking, missing fields, no photo and a
 * sixth photo. Helpers fill the form, pick a generated PNG through the chooser result and read the
 * list titles. Each test grants the camera and storage permissions before starting the app.
 */
package nl.evbebex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.home.malfunction.MalfunctionAddScreen
import nl.evbebex.controller.home.malfunction.MalfunctionOverview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1600dp")
class MalfunctionTest {

    /**
     * This is a membership test on the list of visible texts, so the text must equal a shown
     * string exactly, not just be part of one.
     */
    private fun shows(activity: Activity, text: String) = text in visibleTexts(activity.window.decorView)

    /** Adds a photo as the user does: the button, then a small PNG picked in the gallery. */
    private fun pickPhoto(add: Activity) {
        add.findViewById<View>(R.id.img_btn).performClick()
        // The photo button must start an activity for result. The chooser intent it queued is
        // taken so that a result can be sent back to it.
        val chooser = shadowOf(add).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // An 8×8 RGB image is written with javax.imageio as a real PNG file in the activity's
        // cache dir, so the screen gets a file it can open and decode.
        val png = File.createTempFile("photo", ".png", add.cacheDir)
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png)
        // This replays a successful gallery pick, with the file URI as the result's data.
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        settle(50)
    }

    private fun fill(add: Activity, title: String, description: String) {
        add.findViewById<EditText>(R.id.malfunction_title).setText(title)
        add.findViewById<EditText>(R.id.description).setText(description)
    }

    /**
     * When the list is not VISIBLE this returns an empty list without reading rows. Otherwise it
     * returns one title per adapter position, in adapter order.
     */
    private fun titles(overview: Activity): List<String> = overview.findViewById<RecyclerView>(R.id.malfunction_list).let { list ->
        if (list.visibility != View.VISIBLE) emptyList()
        else (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.malfunction_title).text.toString() }
    }

    @Test
    fun theLinkedBookingsMalfunctionsAreListedAndANewOneWithAPhotoIsSentAndListed() {
        // pickPhoto asserts that the button starts a chooser, so the camera and storage
        // permissions are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val dashboard = startApp() as Dashboard
        link("100871", "8011 EF")
        dashboard.findViewById<View>(R.id.malfunction_btn).performClick()
        waitFor("the malfunctions") { shadowOf(dashboard).peekNextStartedActivity() != null }
        // The intent the dashboard queued is built into a controller that is kept, so the overview
        // can be paused and resumed at the end.
        val controller = Robolectric.buildActivity(MalfunctionOverview::class.java, shadowOf(dashboard).nextStartedActivity).setup()
        val overview = controller.get()
        waitFor("the open malfunctions") { titles(overview).isNotEmpty() }
        // Only one open report exists at first. The closed tab shows the empty message, then the
        // open tab is chosen again before reporting.
        assertEquals(listOf("Stroompunt valt uit"), titles(overview))
        overview.findViewById<View>(R.id.closed_btn).performClick()
        assertTrue(shows(overview, "Er zijn geen meldingen"))
        overview.findViewById<View>(R.id.open_btn).performClick()

        overview.findViewById<View>(R.id.problem_btn).performClick()
        val add = startNext(overview, MalfunctionAddScreen::class.java)
        fill(add, "Lekkende kraan", "De kraan in de keuken lekt.")
        // The counter counts down from 500 over the description alone. "De kraan in de keuken
        // lekt." has 27 characters, and 500 − 27 = 473; the 14-character title is not counted.
        assertEquals("Omschrijving (473/500)", add.findViewById<TextView>(R.id.comment).text.toString())
        pickPhoto(add)
        // the photo shown is deleted without a swipe first; with none left, delete does nothing
        add.findViewById<View>(R.id.delete_btn).performClick()
        add.findViewById<View>(R.id.delete_btn).performClick()
        assertEquals("Foto toevoegen (0/5)", add.findViewById<TextView>(R.id.img_btn).text.toString())
        pickPhoto(add)
        // The photo counter follows the photos held: 0/5 after the delete, 1/5 after the second
        // pick.
        assertEquals("Foto toevoegen (1/5)", add.findViewById<TextView>(R.id.img_btn).text.toString())
        add.findViewById<View>(R.id.problem_btn).performClick()
        // The add screen finishing is the condition that marks the report as sent.
        waitFor("the malfunction sent") { add.isFinishing }

        // The task is found by this device's push token from prefs. single fails if no task or
        // several tasks match, so a duplicate send fails here.
        val task = Backend.state().getAsJsonArray("tasks").map { it.asJsonObject }
            .single { it.get("push_profile").asString == prefs().getString("DEVICE_TOKEN_ID", "") }
        assertEquals("Lekkende kraan", task.get("title").asString)
        assertEquals("De kraan in de keuken lekt.", task.get("description").asString)
        // The task carries a reservation id, not the booking number that was passed to link.
        assertEquals("R-5003", task.get("reservation_id").asString)
        // The attachment count is 1 although two photos were picked, because the first one was
        // deleted.
        assertEquals(1, task.get("attachment_count").asInt)

        // Pausing and resuming the overview makes it show the new report. The titles are sorted
        // because their order in the list is not asserted.
        controller.pause().resume()
        waitFor("the new malfunction listed") { titles(overview).sorted() == listOf("Lekkende kraan", "Stroompunt valt uit") }
    }

    @Test
    fun malfunctionsNeedALinkedBookingAndTheFormWantsAllFieldsAndAtMostFivePhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val dashboard = startApp() as Dashboard
        dashboard.findViewById<View>(R.id.malfunction_btn).performClick()
        // Without a linked booking the dashboard shows this message and starts no activity.
        waitFor("the snackbar") { shows(dashboard, "Zorg dat je eerst je boeking hebt gekoppeld") }
        assertNull(shadowOf(dashboard).peekNextStartedActivity())

        link("100871", "8011 EF")
        // Once a booking is linked, the add screen is built directly rather than reached through
        // the dashboard.
        val add = Robolectric.buildActivity(MalfunctionAddScreen::class.java).setup().get()
        // This is captured before any submission. The final check looks in it for createTask
        // calls.
        val sent = sentRequests()
        fill(add, "Lekkende kraan", "De kraan lekt.")
        add.findViewById<View>(R.id.problem_btn).performClick()
        settle(100)
        // A title and description alone are refused, because at least one photo is required.
        assertTrue(shows(add, "Vul een titel, een omschrijving en minstens één foto in"))

        // Five picks reach the limit. A sixth tap on the photo button then shows a message instead
        // of a chooser.
        repeat(5) { pickPhoto(add) }
        assertEquals("Foto toevoegen (5/5)", add.findViewById<TextView>(R.id.img_btn).text.toString())
        add.findViewById<View>(R.id.img_btn).performClick()
        settle(100)
        assertTrue(shows(add, "Je kunt maximaal 5 foto's toevoegen"))
        // nextStartedActivityForResult may be null here. assertNotEquals passes for null as well
        // as for any intent that is not a chooser.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(add).nextStartedActivityForResult?.intent?.action)

        // A title of one space is refused like an empty one. So is an empty description, even with
        // five photos present.
        fill(add, " ", "De kraan lekt.")
        add.findViewById<View>(R.id.problem_btn).performClick()
        fill(add, "Lekkende kraan", "")
        add.findViewById<View>(R.id.problem_btn).performClick()
        settle(300)
        // None of the three refused submissions produced a createTask request.
        assertEquals(listOf<String>(), sent.filter { "createTask" in it })
    }
}
