/*
 * Binds each entry of the shared DataStorage.news list to a news_overview_item row, showing its
 * first overview image, title and year-less date. Tapping a row serializes that entry to JSON and
 * starts NewsDetail with it.
 */
package nl.evbebex.controller.home.news

import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import kotlinx.android.synthetic.main.news_overview_item.view.*

import nl.evbebex.R
import nl.evbebex.api.Router
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.toReadableDateWithoutYear

class NewsAdapter : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(globalContext.layoutInflater.inflate(R.layout.news_overview_item, parent,false))
    }

    override fun getItemCount(): Int {
        // The row count and every bind read DataStorage.news directly; the adapter holds no copy
        // of its own.
        return DataStorage.news.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the first image URL is shown in a row, and an entry with no images skips loading.
        if(DataStorage.news[position].overview_image.stringarray.isNotEmpty())
            holder.itemView.imageView5.loadImage(Router.getMediaUrl(DataStorage.news[position].overview_image.stringarray.first()))

        holder.itemView.title.text = DataStorage.news[position].title.string
        holder.itemView.date.text = DataStorage.news[position].publish_date_time.string.toReadableDateWithoutYear()

        holder.itemView.setOnClickListener {
            globalContext.startActivity(
                Intent(globalContext, NewsDetail::class.java)
                    .putExtra("news", Gson().toJson(DataStorage.news[holder.adapterPosition]))
            )
        }
    }

    class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView)
}
