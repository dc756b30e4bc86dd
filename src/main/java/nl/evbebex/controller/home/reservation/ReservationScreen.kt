/*
 * Sends a booking number and zip code to Api.requestBooking. Tapping the button does nothing
 * unless both fields are non-empty. Otherwise it shows a progress dialog and makes the request,
 * and the callback swaps that dialog for a confirmation. Accepting the confirmation saves the
 * initialized preference and moves on to Dashboard.
 */
package nl.evbebex.controller.home.reservation

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.controller.Dashboard
import nl.evbebex.helper.DataStorage
import nl.evbebex.view.TranslatableEditTextView
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.isNotEmpty

class ReservationScreen: ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reservation_link_screen)

        findViewById<TranslatableTextView>(R.id.reservation_btn).setOnClickListener {
            if (findViewById<TranslatableEditTextView>(R.id.zipcode).isNotEmpty()
                && findViewById<TranslatableEditTextView>(R.id.reservation_number).isNotEmpty()
            ) {
                DialogHelper.showProgressDialog()
                val bookingNumber = findViewById<TranslatableEditTextView>(R.id.reservation_number).text.toString()
                val zipCode = findViewById<TranslatableEditTextView>(R.id.zipcode).text.toString()
                Api.requestBooking(bookingNumber, zipCode) {
                    DialogHelper.hideProgressDialog()
                    DialogHelper.showOkDialog(DataStorage.translations["reservation_request_screen_confirmed_message"].toString(), DialogInterface.OnClickListener { _, _ ->
                        SharedPreferenceHelper.savePreferenceBoolean("initialized", true)
                        finish()
                        // Finishes both this screen and the activity referenced by globalContext
                        // before Dashboard starts. finish only schedules closing, so the
                        // startActivity call afterwards still runs from this context.
                        globalContext.finish()
                        startActivity(Intent(this, Dashboard::class.java))
                    })
                }
            }
        }
    }
}
