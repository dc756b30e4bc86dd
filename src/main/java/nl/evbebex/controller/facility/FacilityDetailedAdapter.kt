/*
 * Lists facilities as rows, each showing the first overview image and the title, and opens
 * FacilityDetail for the tapped row. The click sends the whole facility as a JSON extra that
 * FacilityDetail decodes again, so the two screens share no state.
 */
package nl.evbebex.controller.facility

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import nl.evbebex.R
import nl.evbebex.api.Router
import nl.evbebex.model.Facility
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class FacilityDetailedAdapter(var facilityList: List<Facility>):
        RecyclerView.Adapter<FacilityDetailedAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater
            .inflate(R.layout.home_facility_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return facilityList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows with no overview image show none, also when recycled from another facility.
        if (facilityList[position].overview_image.stringarray.isNotEmpty()) {
            // Only the first overview image serves as the row thumbnail.
            holder.itemView.findViewById<ImageView>(R.id.imageView4).loadImage(Router.getMediaUrl(facilityList[position].overview_image.stringarray[0]))
        } else holder.itemView.findViewById<ImageView>(R.id.imageView4).setImageDrawable(null)
        holder.itemView.findViewById<TextView>(R.id.facility_name).text = facilityList[position].title.string
        holder.itemView.setOnClickListener {
            // The click reads holder.adapterPosition when tapped rather than the position used for
            // binding. A row that has moved since it was bound therefore opens the facility it
            // shows now.
            globalContext.startActivity(Intent(globalContext, FacilityDetail::class.java).putExtra("facility", Gson().toJson(facilityList[holder.adapterPosition])))
        }
    }
}
