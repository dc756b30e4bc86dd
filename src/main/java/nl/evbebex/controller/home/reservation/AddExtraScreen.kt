/*
 * Lets the user pick extras for the reservation held in DataStorage and books them. onCreate reads
 * that reservation, so it must be set before this screen starts. The adapter gets the
 * reservation's own available_extra list, and its edits to checked and quantity are what the
 * button handler later reads back. The button merges the already chosen items with the newly
 * checked ones and sends them with Api.bookExtras. It shows a progress dialog while the request
 * runs and closes the screen shortly after the request's callback fires.
 */
package nl.evbebex.controller.home.reservation

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.ExtraBookingItem
import nl.evbebex.model.Reservation
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class AddExtraScreen : ApplicationActivity() {

    lateinit var reservation: Reservation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reservation_add_extra_screen)

        // The !! throws if no reservation was stored before this activity started.
        reservation = DataStorage.reservation!!

        // Setup toolbar
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.toolbar_img).visibility = View.GONE
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).text = DataStorage.translations["reservation_extra_title"].toString()
        showBackButton()


        // Setup extra adapter
        findViewById<RecyclerView>(R.id.extra_list).layoutManager = LinearLayoutManager(globalContext)
        // The same list instance is passed, so the adapter's selections show up in
        // reservation.available_extra.
        findViewById<RecyclerView>(R.id.extra_list).adapter = AddExtraAdapter(reservation.available_extra)

        // Setup button
        findViewById<TranslatableTextView>(R.id.add_extra_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val extras = ArrayList<ExtraBookingItem>()
                // Already chosen items come first, so the request holds the full set of extras and
                // not only the new ones.
                extras.addAll(reservation.chosen_item)
                for(item in reservation.available_extra.filter { it.checked }) {
                    extras.add(ExtraBookingItem(item.external_id, item.quantity))
                }
                DialogHelper.showProgressDialog()
                Api.bookExtras(extras) {
                    // The screen closes 200 ms after the booking callback, on the looper of the
                    // thread that runs the callback.
                    Handler().postDelayed(Runnable {
                        finish()
                    }, 200)
                }
            }
        })
    }
}
