/*
 * Binds each string to one row of the default string layout and reports taps to the listener.
 * setItems swaps the whole list and redraws every row.
 */
package nl.alverex.wemalibrary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * A list of choices; a tap hands the item and its position to the listener.
 */
class DefaultStringAdapter(private var items: List<String>, private val listener: (item: String, position: Int) -> Unit) :
        RecyclerView.Adapter<DefaultStringAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(globalContext.layoutInflater.inflate(R.layout.default_string_item, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title).text = items[position]
        // Reads the holder's position when the tap happens, not when the row was bound, so a row
        // that moved since binding reports the item it now shows.
        holder.itemView.setOnClickListener { listener(items[holder.adapterPosition], holder.adapterPosition) }
    }

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }
}
