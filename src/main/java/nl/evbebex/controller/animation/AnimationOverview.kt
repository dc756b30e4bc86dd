/*
 * Shows the animation program as a list of days, with an age filter that fetches data again and a
 * program filter applied locally. On view creation the program is taken from DataStorage, fetched
 * through Api first when empty, and copied into filteredData. setupList then switches between the
 * placeholder and the list, binds an AnimationAdapter and wires both filter buttons. Choosing an
 * age calls useFiltersToRefresh and choosing a program calls filterPrograms, and both end by
 * calling setupList again, all sharing filteredData and the two selected filter fields.
 */
package nl.evbebex.controller.animation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.controller.Dashboard
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.Day
import nl.evbebex.model.FilterModel
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class AnimationOverview : ApplicationFragment() {

    /**
     * Starts null, and setupList sets it to the first entry of DataStorage.ageFilter once that
     * list is non-empty.
     */
    var selectedAgeFilter: FilterModel? = null
    /**
     * Null means no program filter; otherwise it is compared with each program item's
     * programFilter.string.
     */
    var selectedProgramFilter: String? = null
    /**
     * The rows the adapter shows; filterPrograms replaces this list object, while the other paths
     * clear and refill it.
     */
    var filteredData : MutableList<Day> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.animation_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (globalContext as Dashboard).setupTitle(DataStorage.translations["program_overview_title"].toString())

        if (DataStorage.animationProgram.isEmpty()) {
            DialogHelper.showProgressDialog()
            // The callback reads DataStorage.animationProgram, so the fetched program is expected
            // to be stored there before it runs.
            Api.getAllAnimationProgram {
                DialogHelper.hideProgressDialog()
                filteredData.addAll(DataStorage.animationProgram.toMutableList())
                setupList()
            }
        } else {
            filteredData.addAll(DataStorage.animationProgram.toMutableList())
            setupList()
        }
    }

    private fun setupList() {
        // Returns early when an Api callback arrives after the fragment is detached, since
        // requireView would throw then.
        if (!isAdded) return
        if (filteredData.isEmpty()) {
            requireView().findViewById<TextView>(R.id.placeholder).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.animation_list).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.placeholder).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.animation_list).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.animation_list).layoutManager = LinearLayoutManager(globalContext)
            // A new adapter is made on every call, wrapping whichever filteredData object is
            // current.
            requireView().findViewById<RecyclerView>(R.id.animation_list).adapter = AnimationAdapter(filteredData)
        }

        if (selectedAgeFilter == null && DataStorage.ageFilter.isNotEmpty()) {
            selectedAgeFilter = DataStorage.ageFilter.first()
            requireView().findViewById<Button>(R.id.age_btn).text = selectedAgeFilter?.value
        }
        if (selectedProgramFilter == null) requireView().findViewById<Button>(R.id.program_btn).text = "Kies programma"

        // setupList runs again after every filter change, so these listeners are replaced each
        // time rather than stacked.
        requireView().findViewById<Button>(R.id.age_btn).setOnClickListener {
            DialogHelper.showChoiceDialog(DataStorage.ageFilter.map { it.value }.toMutableList(), { _, i ->
                selectedAgeFilter = DataStorage.ageFilter[i]
                useFiltersToRefresh()
                requireView().findViewById<Button>(R.id.age_btn).text = selectedAgeFilter?.value
            })
        }
        requireView().findViewById<Button>(R.id.program_btn).setOnClickListener {
            // The first entry resets the program filter
            val tempList = DataStorage.programFilter.toMutableList()
            tempList.add(0, "Kies programma")
            DialogHelper.showChoiceDialog(tempList, { _, i ->
                if (i > 0) {
                    // The index is shifted by one because of the reset entry inserted at position
                    // 0, so choosing i = 2 picks programFilter[1].
                    selectedProgramFilter = DataStorage.programFilter[i - 1]
                    requireView().findViewById<Button>(R.id.program_btn).text = selectedProgramFilter
                    filterPrograms()
                } else {
                    selectedProgramFilter = null
                    filteredData.clear()
                    filteredData.addAll(DataStorage.animationProgram.toMutableList())
                    setupList()
                    requireView().findViewById<Button>(R.id.program_btn).text = "Kies programma"
                }
            })
        }
    }

    private fun filterPrograms() {
        // A fresh list is built each time from the full stored program, so filters never narrow an
        // already filtered result.
        filteredData = mutableListOf()

        DataStorage.animationProgram.forEach {
            val tempDay = Day()
            tempDay.date_label = it.date_label
            // Days whose items all fail the match are dropped, and if none remain setupList shows
            // the placeholder.
            tempDay.program = it.program.filter { it.programFilter.string == selectedProgramFilter }
            if (tempDay.program.isNotEmpty()) filteredData.add(tempDay)
        }

        setupList()
    }

    private fun useFiltersToRefresh() {
        DialogHelper.showProgressDialog()
        // An empty key is sent when no age has been chosen.
        val id = if (selectedAgeFilter != null) selectedAgeFilter!!.key else ""
        val week = ""

        Api.getAllAnimationProgram(id, week) {
            // The list is rebuilt from the newly fetched data, with the chosen program filter
            // applied again.
            filteredData.clear()
            filteredData.addAll(DataStorage.animationProgram.toMutableList())
            DialogHelper.hideProgressDialog()
            // Without this branch the program filter would be lost whenever the age changes.
            if (selectedProgramFilter != null) filterPrograms() else setupList()
        }
    }
}
