/*
 * Lists facility categories as rows. Each row shows the category's name above a nested horizontal
 * list, whose FacilityDetailedAdapter shows that category's facilities.
 */
package nl.evbebex.controller.facility

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.model.FacilityCategory
import nl.alverex.wemalibrary.globalContext

/**
 * One row per category: its name above a horizontal list of its facilities.
 */
class FacilitySectionAdapter(var categories: List<FacilityCategory>) : RecyclerView.Adapter<FacilitySectionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.facility_section_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.section_title).text = categories[position].name.string
        // A new layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous category's facilities.
        holder.itemView.findViewById<RecyclerView>(R.id.facility_detailed_list).layoutManager = LinearLayoutManager(globalContext, LinearLayoutManager.HORIZONTAL, false)
        holder.itemView.findViewById<RecyclerView>(R.id.facility_detailed_list).adapter = FacilityDetailedAdapter(categories[position].facilities)
    }

    /**
     * Holds no view references; binding looks the views up by id each time.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
