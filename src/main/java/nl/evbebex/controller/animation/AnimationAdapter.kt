/*
 * Renders one row per Day with the day's label as a section title and a horizontally scrolling
 * nested list of that day's program items. The label is also passed to the nested list, which its
 * items use when opening the detail screen.
 */
package nl.evbebex.controller.animation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.model.Day
import nl.alverex.wemalibrary.globalContext

class AnimationAdapter (var days : List<Day>) : RecyclerView.Adapter<AnimationAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.animation_overview_section_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.section_title).text = days[position].date_label
        // A new layout manager and adapter are set on every bind, so a recycled row always shows
        // the currently bound day's items.
        holder.itemView.findViewById<RecyclerView>(R.id.animation_detailed_list).layoutManager = LinearLayoutManager(globalContext, LinearLayoutManager.HORIZONTAL, false)
        holder.itemView.findViewById<RecyclerView>(R.id.animation_detailed_list).adapter = AnimationDetailedAdapter(days[position].program, days[position].date_label)

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
