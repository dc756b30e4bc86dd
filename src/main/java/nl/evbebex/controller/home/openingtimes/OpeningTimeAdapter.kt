/*
 * Shows one day's opening times as a list with one row per facility entry of the given
 * OpeningTime. Each row gives the facility name and its time label. Row views are inflated with
 * globalContext's layout inflater.
 */
package nl.evbebex.controller.home.openingtimes

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.evbebex.R
import nl.evbebex.model.OpeningTime
import nl.alverex.wemalibrary.globalContext

class OpeningTimeAdapter(var openingTime: OpeningTime) : RecyclerView.Adapter<OpeningTimeAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = globalContext.layoutInflater

        val view = inflater.inflate(R.layout.opening_time_detailed_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The row count follows the facility list, so an OpeningTime with no facilities shows an empty
     * list. onBindViewHolder indexes facility directly by each position from 0 to size-1.
     */
    override fun getItemCount(): Int {
        return openingTime.facility.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.facility_name).text = openingTime.facility[position].facility
        holder.itemView.findViewById<TextView>(R.id.opening_time).text = openingTime.facility[position].time_label
    }
}
