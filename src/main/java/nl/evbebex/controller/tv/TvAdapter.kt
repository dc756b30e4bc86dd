/*
 * Lists the stored TV items as rows, each with a video thumbnail and a title, and opens TvDetail
 * when a row is tapped. The adapter keeps no list of its own: both the count and the bound data
 * come from DataStorage.tvItems. That list must therefore be filled before the adapter is
 * attached.
 */
package nl.evbebex.controller.tv

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.tv_overview_item.view.*
import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class TvAdapter :
    RecyclerView.Adapter<TvAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(globalContext.layoutInflater.inflate(R.layout.tv_overview_item, parent, false))
    }

    override fun getItemCount(): Int {
        return DataStorage.tvItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The thumbnail URL is built from the item's YouTube video id, the same pattern TvDetail
        // uses.
        holder.itemView.imageView5.loadImage("https://img.youtube.com/vi/" + DataStorage.tvItems[position].youtube.string + "/sddefault.jpg")
        holder.itemView.title.text = DataStorage.tvItems[position].title.string


        holder.itemView.setOnClickListener {
            // adapterPosition is read when the row is clicked, so the item opened matches the
            // row's current position. The item is passed as JSON under "tvItem", which TvDetail
            // parses back.
            globalContext.startActivity(Intent(globalContext, TvDetail::class.java).putExtra("tvItem",
                Gson().toJson(DataStorage.tvItems[holder.adapterPosition])))
        }
    }
}
