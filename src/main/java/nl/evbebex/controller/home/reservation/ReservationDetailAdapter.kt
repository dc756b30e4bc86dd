/*
 * Binds a fixed list of icon, label and value items into RecyclerView rows. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder fills it from the item at the same position.
 */
package nl.evbebex.controller.home.reservation

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.model.LocalBookingDetailItem
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class ReservationDetailAdapter(var items: List<LocalBookingDetailItem>) : RecyclerView.Adapter<ReservationDetailAdapter.ViewHolder>() {
    /**
     * Holds no view references, so every bind looks up the three views again with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Passing parent with attachToRoot false gives the row its layout params and leaves
         * attaching to the RecyclerView.
         */
        val rowView = globalContext.layoutInflater.inflate(R.layout.reservation_detail_item, parent, false)
        return ViewHolder(rowView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        loadImage(holder.itemView.findViewById<ImageView>(R.id.icon), items[position].icon)
        holder.itemView.findViewById<TextView>(R.id.key).text = items[position].key
        holder.itemView.findViewById<TextView>(R.id.value).text = items[position].value
    }

}
