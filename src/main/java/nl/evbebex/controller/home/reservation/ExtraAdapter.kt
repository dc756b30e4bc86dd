/*
 * Shows a read-only list of extras, with each row giving an item's title and price from items. The
 * rows have no click handling, and the icon in each row is always hidden.
 */
package nl.evbebex.controller.home.reservation

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.evbebex.R
import nl.evbebex.model.ExtraItem
import nl.alverex.wemalibrary.globalContext

class ExtraAdapter(
    var items: List<ExtraItem>
) : RecyclerView.Adapter<ExtraAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.reservation_extra_item, parent, false)
        return ViewHolder(view)
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The icon is hidden on every bind, so recycled rows never show it.
        holder.itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.key).text = items[position].title
        holder.itemView.findViewById<TextView>(R.id.value).text = items[position].price
    }
}
