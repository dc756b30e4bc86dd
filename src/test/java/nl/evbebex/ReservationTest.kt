/*
 * Covers linking a booking to the app and the reservation screens that follow. Tests reach the
 * link screen from the welcome screen on a first run or through Home's reservation button. They
 * fill in the booking number and zip code, then read the outcome from dialogs, visible texts and
 * the server's state through Backend.state() and profile(). dialog() skips the ProgressDialog
 * shown while requests run, so message() reflects the app's answer. The server keeps booking data
 * between tests, so the extras test clears it first and checks results on the server.
 */
package nl.evbebex

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.api.Api
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.controller.home.reservation.AddExtraScreen
import nl.evbebex.controller.home.reservation.ReservationDetail
import nl.evbebex.controller.home.reservation.ReservationScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The tall screen lets every row of the info and extra lists be laid out; rows() uses !! on each
 * view holder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1600dp")
class ReservationTest {

    /** The dialog on screen now, other than the progress spinner. */
    private fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it !is ProgressDialog && it.isShowing } as AlertDialog?

    private fun message() = dialog()?.let { shadowOf(it).message?.toString() }

    /**
     * With initialized false the splash screen leads to WelcomeScreen; otherwise the cast fails.
     */
    private fun linkScreen(): ReservationScreen {
        val welcome = startApp(initialized = false) as WelcomeScreen
        welcome.findViewById<View>(R.id.reservation_btn).performClick()
        return startNext(welcome, ReservationScreen::class.java)
    }

    /**
     * Both fields are set before each tap, so a blank value reaches the screen as typed; one test
     * relies on this to check that an empty field sends nothing.
     */
    private fun send(screen: Activity, number: String, zip: String) {
        screen.findViewById<EditText>(R.id.reservation_number).setText(number)
        screen.findViewById<EditText>(R.id.zipcode).setText(zip)
        screen.findViewById<View>(R.id.reservation_btn).performClick()
    }

    /**
     * Builds one "key: value" string per row over the adapter's full item count.
     */
    private fun rows(screen: Activity, list: Int): List<String> = screen.findViewById<RecyclerView>(list).let { recycler ->
        (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
            .map { it.findViewById<TextView>(R.id.key).text.toString() + ": " + it.findViewById<TextView>(R.id.value).text }
    }

    /** Taps Home's reservation button and returns the screen it opens. */
    private fun reservationButton(dashboard: Dashboard): Activity {
        // The button's target depends on the booking state: the link screen, the detail or no
        // screen at all. The class is therefore read from the pending intent instead of being
        // fixed.
        dashboard.findViewById<View>(R.id.reservation_btn).performClick()
        // waitFor covers a target that is chosen only after a server answer; peek leaves the
        // intent in place for startNext() to consume.
        waitFor("the reservation screen") { shadowOf(dashboard).peekNextStartedActivity() != null }
        val next = shadowOf(dashboard).peekNextStartedActivity().component!!.className
        return startNext(dashboard, Class.forName(next) as Class<Activity>)
    }

    @Test
    fun aBookingNumberAndZipCodeTheServerKnowsAreLinkedConfirmedAndTheDashboardOpens() {
        val screen = linkScreen()
        send(screen, "100234", "7441 AB")
        // The link request runs asynchronously, so the test waits for the confirmation dialog
        // before reading the profile.
        waitFor("the confirmation") { message() == "Je boeking is gekoppeld aan de app." }
        assertEquals("100234", profile().get("linked_booking").asString)

        // Confirming opens the dashboard, finishes the link screen and stores initialized = true,
        // which makes the next start skip the welcome screen.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(100)
        startNext(screen, Dashboard::class.java)
        assertTrue(screen.isFinishing)
        assertTrue(prefs().getBoolean("initialized", false))
    }

    @Test
    fun aWrongPairShowsTheServersErrorAndAnEmptyFieldSendsNothing() {
        val screen = linkScreen()
        send(screen, "100234", "7442 CD")
        // A wrong pair shows the server's error as on-screen text, not as a dialog, so message()
        // stays null and nothing is linked.
        waitFor("the server's error") { "Boekingsnummer en postcode komen niet overeen." in visibleTexts(screen.window.decorView) }
        assertNull(message())
        assertFalse(profile().has("linked_booking"))

        // Recording starts here, so the failed request above is not counted.
        val sent = sentRequests()
        // A zip code of a single space counts as empty, just like the empty booking number below;
        // neither may queue a requestReservation call.
        send(screen, "100234", " ")
        send(screen, "", "7441 AB")
        settle(300)
        assertEquals(listOf<String>(), sent.filter { "requestReservation" in it })
    }

    @Test
    fun anAuthorizedBookingShowsItsDetailTakesExtrasAndIsUnlinked() {
        val dashboard = startApp() as Dashboard
        // Links through the API call directly, without the link screen.
        link("100234", "7441 AB")
        // The server keeps a booking's extras across runs: start with none chosen.
        var cleared = false
        // Booking an empty list clears the extras left from earlier runs; the callback flag lets
        // waitFor block until the server has answered.
        Api.bookExtras(listOf()) { cleared = true }
        waitFor("the extras cleared") { cleared }
        val detail = reservationButton(dashboard) as ReservationDetail
        assertEquals("Boekingsnummer 100234", detail.findViewById<TextView>(R.id.reservation_title).text.toString())
        assertEquals(listOf("Gasten: 2 volwassenen, 2 kinderen", "Verblijfsduur: 7 nachten", "Aankomst: 12-07-2025",
            "Vertrek: 19-07-2025", "Accommodatie: Chalet Beekzicht 12"), rows(detail, R.id.info_list))
        val invoice = rows(detail, R.id.extra_list)
        // Only the first two invoice rows are fixed; the full list is kept to compare after extras
        // are added.
        assertEquals(listOf("Huur Chalet Beekzicht: € 845,00", "Toeristenbelasting: € 51,80"), invoice.take(2))

        detail.findViewById<View>(R.id.extra_add_btn).performClick()
        val extras = startNext(detail, AddExtraScreen::class.java)
        val list = extras.findViewById<RecyclerView>(R.id.extra_list)
        fun price(row: Int) = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.value)
        // Row 0 allows up to 3, so tapping its price asks for a quantity with entries 1 to 3; item
        // index 1 picks 2.
        price(0).performClick() // a cot, up to 3: how many?
        val quantities = dialog()!!
        assertEquals(listOf("1", "2", "3"), (0 until quantities.listView.adapter.count).map { quantities.listView.adapter.getItem(it) })
        shadowOf(quantities).clickOnItem(1)
        settle(100)
        // Row 3 allows at most one, so it is added with quantity 1 and no dialog.
        price(3).performClick() // final cleaning, one at most: no question
        settle(100)
        // Only the cot row changes, to show its chosen quantity as "2x"; the other rows keep their
        // unit price.
        assertEquals(listOf("Kinderbedje: 2x € 12,50 +", "Linnenpakket: € 9,75 +", "Hond: € 35,00 +", "Eindschoonmaak: € 65,00 +",
            "Fietshuur per dag: € 8,50 +"), rows(extras, R.id.extra_list))
        extras.findViewById<View>(R.id.add_extra_btn).performClick()
        waitFor("the extras booked") { extras.isFinishing }
        // The server stores only the chosen extras with their quantities, in the order shown
        // above.
        assertEquals("""[{"extra_id":"X-BED","quantity":2},{"extra_id":"X-CLEAN","quantity":1}]""",
            Backend.state().getAsJsonObject("bookings").getAsJsonObject("100234").get("chosen_item").toString())

        val again = reservationButton(dashboard)
        // Each booked extra adds one invoice line with its total: 2 × € 12,50 gives € 25,00 for
        // the cot.
        assertEquals(invoice + listOf("Kinderbedje: € 25,00", "Eindschoonmaak: € 65,00"), rows(again, R.id.extra_list))

        // This view starts unlinking; the positive button confirms, the link screen opens and the
        // profile loses linked_booking.
        again.findViewById<View>(R.id.textView7).performClick()
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the link screen") { shadowOf(again).peekNextStartedActivity() != null }
        startNext(again, ReservationScreen::class.java)
        assertFalse(profile().has("linked_booking"))
    }

    @Test
    fun withoutABookingTheLinkScreenOpensAndAnUnauthorizedOneOffersToReconnect() {
        val dashboard = startApp() as Dashboard
        // With no booking linked, Home's button goes straight to the link screen.
        assertTrue(reservationButton(dashboard) is ReservationScreen)

        link("100457", "7442 CD")
        dashboard.findViewById<View>(R.id.reservation_btn).performClick()
        // This booking is known but not authorized, so the button shows a dialog instead of
        // opening the detail.
        waitFor("the reconnect dialog") { message() == "Je boeking is nog niet bevestigd. Koppel hem later opnieuw." }
        // While the dialog is open no screen has been started.
        assertNull(shadowOf(dashboard).peekNextStartedActivity())
        // The negative button offers to link again and opens the link screen.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(100)
        startNext(dashboard, ReservationScreen::class.java)
    }
}
