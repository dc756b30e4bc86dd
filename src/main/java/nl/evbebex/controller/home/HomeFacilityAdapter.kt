/*
 * Shows the facilities of the shared home response as RecyclerView rows, each with its first
 * overview image and its title. The count and data come from DataStorage.homeResponse.facilities,
 * which must be loaded before the list is shown. Router.getMediaUrl turns the stored image value
 * into the address that loadImage fetches. Tapping a row serializes the facility with Gson and
 * opens FacilityDetail with it under the "facility" extra.
 */
package nl.evbebex.controller.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import nl.evbebex.R
import nl.evbebex.api.Router
import nl.evbebex.controller.facility.FacilityDetail
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class HomeFacilityAdapter : RecyclerView.Adapter<HomeFacilityAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = globalContext.layoutInflater.inflate(R.layout.home_facility_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return DataStorage.homeResponse.facilities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the first overview image is used; with an empty array the row shows none.
        if (!DataStorage.homeResponse.facilities[position].overview_image.stringarray.isEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.imageView4).loadImage(Router.getMediaUrl(DataStorage.homeResponse.facilities[position].overview_image.stringarray[0]))
        } else holder.itemView.findViewById<ImageView>(R.id.imageView4).setImageDrawable(null)
        holder.itemView.findViewById<TextView>(R.id.facility_name).apply {
            text = DataStorage.homeResponse.facilities[position].title.string
        }
        holder.itemView.setOnClickListener {
            // The entry is looked up by adapterPosition at tap time, not by the position captured
            // at bind time.
            globalContext.startActivity(Intent(globalContext, FacilityDetail::class.java).putExtra("facility", Gson().toJson(DataStorage.homeResponse.facilities[holder.adapterPosition])))
        }
    }
}
