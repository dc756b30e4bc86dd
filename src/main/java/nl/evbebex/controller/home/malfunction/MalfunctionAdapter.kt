/*
 * Lists malfunctions as rows, each showing one Malfunction's title and description. Unlike the
 * home adapters, it reads only the list passed to its constructor and not shared storage.
 */
package nl.evbebex.controller.home.malfunction

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.model.Malfunction
import nl.alverex.wemalibrary.globalContext

/**
 * Reassigning malfunctions only changes what later binds and counts read. The caller must notify
 * the adapter before rows already on screen change.
 */
class MalfunctionAdapter(var malfunctions: List<Malfunction>) : RecyclerView.Adapter<MalfunctionAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = globalContext.layoutInflater.inflate(R.layout.malfunction_overview_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.malfunction_title).apply {
            text = malfunctions[position].title
        }
        holder.itemView.findViewById<TextView>(R.id.description).apply {
            text = malfunctions[position].description
        }
    }

    override fun getItemCount(): Int {
        return malfunctions.size
    }
}
