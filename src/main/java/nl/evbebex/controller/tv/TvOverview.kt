/*
 * Shows the TV items in a vertical RecyclerView. When nothing is stored yet, it fetches the items
 * behind a progress dialog and builds the list in the callback. Otherwise it builds the list at
 * once from DataStorage.tvItems.
 */
package nl.evbebex.controller.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.tv_overview.*
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.controller.Dashboard
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class TvOverview : ApplicationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tv_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (globalContext as Dashboard).setupTitle(DataStorage.translations["tv_overview_title"].toString())

        // An empty stored list is the signal to fetch, so if a fetch yields no items, the next
        // visit fetches again.
        if (DataStorage.tvItems.isEmpty()) {
            DialogHelper.showProgressDialog()

            Api.getAllTvItems {
                DialogHelper.hideProgressDialog()
                setupList()
            }
        } else {
            setupList()
        }
    }

    /**
     * Attaches a new TvAdapter on each call. The adapter reads DataStorage.tvItems itself, so rows
     * appear only if that list is filled first.
     */
    fun setupList() {

        tv_list.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(globalContext)
        tv_list.adapter = TvAdapter()
    }
}
