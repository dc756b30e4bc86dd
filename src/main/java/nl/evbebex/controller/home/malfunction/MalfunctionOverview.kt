/*
 * Shows the user's malfunctions on two tabs, open and resolved. On each onResume, Api.getAllTasks
 * runs behind a progress dialog. Its callback styles the tabs and lists the open malfunctions from
 * DataStorage.malfunctionResponse. The tab buttons switch between the open and resolved lists, and
 * problem_btn opens MalfunctionAddScreen.
 */
package nl.evbebex.controller.home.malfunction

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.malfunction_overview.*
import kotlinx.android.synthetic.main.toolbar.view.*

import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.Malfunction
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class MalfunctionOverview: ApplicationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.malfunction_overview)

        setupToolbar(toolbar as Toolbar)
        toolbar.toolbar_img.visibility = View.GONE
        showBackButton()

        problem_btn.setOnClickListener {
            // Started through globalContext rather than through this activity.
            globalContext.startActivity(Intent(globalContext, MalfunctionAddScreen::class.java))
        }
    }

    private fun setupList() {
        // Default state: the open tab is highlighted with an orange background and white text, and
        // the closed tab is plain gray.
        open_btn.setBackgroundResource(R.drawable.orange_btn_bg)
        open_btn.setTextColor(Color.parseColor("#FFFFFF"))

        closed_btn.setBackgroundResource(0)
        closed_btn.setTextColor(Color.parseColor("#555555"))

        // Each tab shows its list, then highlights itself and clears the other tab.
        open_btn.setOnClickListener {
            setupList(DataStorage.malfunctionResponse.open)
            open_btn.setBackgroundResource(R.drawable.orange_btn_bg)
            open_btn.setTextColor(Color.parseColor("#FFFFFF"))
            closed_btn.setBackgroundResource(0)
            closed_btn.setTextColor(Color.parseColor("#555555"))
        }
        closed_btn.setOnClickListener {
            setupList(DataStorage.malfunctionResponse.resolved)
            closed_btn.setBackgroundResource(R.drawable.orange_btn_bg)
            closed_btn.setTextColor(Color.parseColor("#FFFFFF"))
            open_btn.setBackgroundResource(0)
            open_btn.setTextColor(Color.parseColor("#555555"))
        }

        // The open list is shown first on every load, whichever tab was chosen before.
        setupList(DataStorage.malfunctionResponse.open)


    }

    private fun setupList(malfunctions: List<Malfunction>) {
        // An empty list shows the placeholder instead of the RecyclerView.
        if(malfunctions.isNotEmpty()) {
            placeholder.visibility = View.GONE
            malfunction_list.visibility = View.VISIBLE
            // A new layout manager and adapter are set on every call, so each tab switch rebuilds
            // the list.
            malfunction_list.layoutManager = LinearLayoutManager(globalContext)
            malfunction_list.adapter = MalfunctionAdapter(malfunctions)
        } else {
            placeholder.visibility = View.VISIBLE
            malfunction_list.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        DialogHelper.showProgressDialog()
        // setupList runs only in this callback, after loading, and again on every resume, which
        // resets the view to the open tab.
        Api.getAllTasks {
            DialogHelper.hideProgressDialog()
            setupList()
        }
    }

}
