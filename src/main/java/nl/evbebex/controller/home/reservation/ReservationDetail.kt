/*
 * Shows the stored reservation: a title with its booking number, five detail rows, a list of
 * invoice extras, and buttons to add an extra or unlink the booking. onCreate copies
 * DataStorage.reservation into the reservation field before the title and setupDetail read it.
 * Unlinking goes through a confirmation dialog and Api.unLinkBooking, then clears the stored
 * reservation and replaces this screen with ReservationScreen.
 */
package nl.evbebex.controller.home.reservation

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.LocalBookingDetailItem
import nl.evbebex.model.Reservation
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext

class ReservationDetail : ApplicationActivity() {

    lateinit var reservation: Reservation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reservation_detail)
        // Only the dialog's confirm listener acts. On the Api callback it hides the progress
        // dialog, clears the stored reservation, opens the link screen and finishes this one, so
        // back does not return here.
        findViewById<TranslatableTextView>(R.id.textView7).setOnClickListener {
            DialogHelper.showAlertDialog(DataStorage.translations["reservation_reconnect_alert"].toString(), DialogInterface.OnClickListener { _, _ ->
                DialogHelper.showProgressDialog()
                Api.unLinkBooking {
                    DialogHelper.hideProgressDialog()
                    DataStorage.reservation = null
                    startActivity(Intent(globalContext, ReservationScreen::class.java))
                    finish()
                }
            },null)
        }
        // The !! throws if no reservation is stored, so this screen must only start after one is
        // set. This assignment must come before the title and setupDetail, which both read the
        // lateinit field.
        reservation = DataStorage.reservation!!
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        toolbar.findViewById<ImageView>(R.id.toolbar_img).visibility = View.GONE
        showBackButton()
        findViewById<TextView>(R.id.reservation_title).text = "${DataStorage.translations["reservation_detail_booking_number_label"]} ${reservation.booking_nr}"

        setupDetail()
    }

    private fun setupDetail() {
        // Rows show in this order. The guests text goes through fromHtml, and the duration appends
        // a fixed word to days_total, so 3 becomes "3 nachten".
        val detail = arrayOf(
            LocalBookingDetailItem(R.drawable.user_ic, DataStorage.translations["reservation_detail_guests"].toString(), fromHtml(reservation.guests)),
            LocalBookingDetailItem(R.drawable.moon, DataStorage.translations["reservation_detail_duration"].toString(), "${reservation.days_total} nachten"),
            LocalBookingDetailItem(R.drawable.agenda_ic, DataStorage.translations["reservation_detail_arrival"].toString(), reservation.date_of_arrival),
            LocalBookingDetailItem(R.drawable.agenda_ic, DataStorage.translations["reservation_detail_departure"].toString(), reservation.date_of_departure),
            LocalBookingDetailItem(R.drawable.house, DataStorage.translations["reservation_detail_accomodation"].toString(), reservation.accomodation)
        ).toList()
        // A RecyclerView lays out no rows without a layout manager, so each list gets a vertical
        // LinearLayoutManager next to its adapter.
        findViewById<RecyclerView>(R.id.info_list).layoutManager = LinearLayoutManager(globalContext)
        findViewById<RecyclerView>(R.id.info_list).adapter = ReservationDetailAdapter(detail)

        findViewById<RecyclerView>(R.id.extra_list).layoutManager = LinearLayoutManager(globalContext)
        findViewById<RecyclerView>(R.id.extra_list).adapter = ExtraAdapter(reservation.invoice_item)

        // This screen is not finished here, so leaving AddExtraScreen returns to it.
        findViewById<TranslatableTextView>(R.id.extra_add_btn).setOnClickListener {
            startActivity(Intent(this, AddExtraScreen::class.java))
        }
    }
}
