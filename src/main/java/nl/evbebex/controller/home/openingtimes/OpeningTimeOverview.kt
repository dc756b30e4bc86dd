/*
 * Shows a horizontal row of day buttons with the facility opening times of the selected day below
 * it. onCreate sets the toolbar title from the translations. It then reuses the opening times
 * already in DataStorage, or fetches them through the Api behind a progress dialog. Both paths end
 * in setupList, which selects the first day. WeekDayAdapter calls setupDetailedList when another
 * day is tapped.
 */
package nl.evbebex.controller.home.openingtimes

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class OpeningTimeOverview : ApplicationActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opening_time_overview)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.toolbar_img).visibility = View.GONE
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).text = DataStorage.translations["opening_time_overview_title"].toString()
        showBackButton()

        // Pull-to-refresh only stops the spinner and does not reload any data.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
        )

        if (DataStorage.openingTimes.isEmpty()) {
            DialogHelper.showProgressDialog()
            Api.getAllOpeningTimes {
                DialogHelper.hideProgressDialog()
                setupList()
            }
        } else {
            setupList()
        }
    }

    /**
     * Every isChecked flag is cleared before the first entry is checked, so exactly one entry is
     * checked. WeekDayAdapter's click handler relies on this when it unchecks the current entry
     * with !!. An empty list leaves nothing checked and shows no day buttons.
     */
    private fun setupList() {
        for (time in DataStorage.openingTimes) {
            time.isChecked = false
        }
        if (DataStorage.openingTimes.isNotEmpty()) {
            DataStorage.openingTimes.first().isChecked = true
            setupDetailedList(0)
        }

        findViewById<RecyclerView>(R.id.week_list).layoutManager = LinearLayoutManager(globalContext, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.week_list).adapter = WeekDayAdapter(this)
    }

    /**
     * Replaces the detail list's adapter with a new OpeningTimeAdapter for the entry at position.
     * The position must be a valid index into DataStorage.openingTimes.
     */
    fun setupDetailedList(position: Int) {
        findViewById<RecyclerView>(R.id.opening_time_list).layoutManager = LinearLayoutManager(globalContext)
        findViewById<RecyclerView>(R.id.opening_time_list).adapter = OpeningTimeAdapter(DataStorage.openingTimes[position])
    }
}
