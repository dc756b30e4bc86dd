/*
 * Shows the animation entries of the shared home response as RecyclerView rows, one per entry,
 * each with a title and description rendered from HTML and a location line with start and end
 * times. The row count and every bound value are read from DataStorage.homeResponse.animation, so
 * that list must be filled before the adapter is attached. Tapping a row turns the entry into JSON
 * with Gson and opens AnimationDetail with it under the "animation" extra. Entries with a
 * register_url also get a button that opens that URL in a Custom Tab.
 */
package nl.evbebex.controller.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import nl.evbebex.R
import nl.evbebex.controller.animation.AnimationDetail
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext

class HomeAnimationAdapter : RecyclerView.Adapter<HomeAnimationAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Inflates with attachToRoot false because RecyclerView adds the row to its parent itself.
         */
        val v = globalContext.layoutInflater.inflate(R.layout.home_animation_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return DataStorage.homeResponse.animation.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title).apply {
            text = DataStorage.homeResponse.animation[position].title.string.fromHtml()
        }
        holder.itemView.findViewById<TextView>(R.id.location).apply {
            // Builds two lines: the location, then the times joined by "tot". For example,
            // location "Hal A", start "10:00" and end "11:00" give "Hal A" over "10:00 tot 11:00".
            text = "${DataStorage.homeResponse.animation[position].location.string}\n${DataStorage.homeResponse.animation[position].start_time.string} tot ${DataStorage.homeResponse.animation[position].end_time.string}"
        }
        holder.itemView.findViewById<TextView>(R.id.description).apply {
            text = DataStorage.homeResponse.animation[position].description.string.fromHtml()
        }
        // The button is set up only when register_url is non-null, and its label comes from the
        // translation key "program_register_btn". Hidden first, so a recycled row does not keep it.
        holder.itemView.findViewById<TextView>(R.id.register_btn).visibility = View.GONE
        if (DataStorage.homeResponse.animation[position].register_url != null) {
            holder.itemView.findViewById<TextView>(R.id.register_btn).apply {
                text = DataStorage.translations["program_register_btn"].toString()
                visibility = View.VISIBLE
                setOnClickListener {
                    try {
                        // Any exception from parsing or launching is caught and dropped, so a
                        // failed tap leaves the screen as it was.
                        CustomTabsIntent.Builder().build().launchUrl(globalContext, Uri.parse(DataStorage.homeResponse.animation[position].register_url?.string))
                    } catch (e: Exception) {
                    }
                }
            }
        }
        holder.itemView.setOnClickListener {
            // Reads holder.adapterPosition when the tap happens rather than the bound position, so
            // the entry opened matches the row's current place in the list.
            globalContext.startActivity(Intent(globalContext, AnimationDetail::class.java).putExtra("animation", Gson().toJson(DataStorage.homeResponse.animation[holder.adapterPosition])))
        }
    }
}
