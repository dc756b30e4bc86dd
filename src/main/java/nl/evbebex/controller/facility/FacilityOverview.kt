/*
 * Shows the non-empty facility categories on the dashboard through FacilitySectionAdapter. When
 * the shared DataStorage cache is empty, it loads the categories first.
 */
package nl.evbebex.controller.facility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.controller.Dashboard
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class FacilityOverview: ApplicationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.facility_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (globalContext as Dashboard).setupTitle(DataStorage.translations["facility_overview_title"].toString())

        // An empty cache starts a load behind a progress dialog, and otherwise the cached
        // categories appear at once.
        if (DataStorage.facilities.isEmpty()) {
            DialogHelper.showProgressDialog()
            Api.getFacilities {
                setupList()
            }
        } else {
            setupList()
        }
    }

    private fun setupList() {
        // The load callback can arrive after the fragment has left its activity, when requireView
        // would throw, so the list is built only while the fragment is added.
        if (!isAdded) return
        requireView().findViewById<RecyclerView>(R.id.facility_list).layoutManager =
                LinearLayoutManager(globalContext)
        // Categories that hold no facilities are dropped before they reach the adapter.
        requireView().findViewById<RecyclerView>(R.id.facility_list).adapter = FacilitySectionAdapter(DataStorage.facilities.filter { facilityCategory -> facilityCategory.facilities.isNotEmpty() })
    }

}
