/*
 * Binds each program item of one day into a card showing its title, its location with a time
 * range, its description, up to two icons and an optional register button. Tapping a card
 * serialises that item to JSON with Gson and starts AnimationDetail with it plus the day label.
 * The detail screen reads them back under the same "animation" and "date" keys.
 */
package nl.evbebex.controller.animation

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.AnimationProgram
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class AnimationDetailedAdapter (var program : List<AnimationProgram>, var date : String) : RecyclerView.Adapter<AnimationDetailedAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.home_animation_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return program.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title).text = program[position].title.string.fromHtml()
        // Location and time share one text view split by a newline, e.g. "Zwembad" with 10:00 and
        // 11:00 gives "Zwembad" above "10:00 tot 11:00".
        holder.itemView.findViewById<TextView>(R.id.location).text = "${program[position].location.string}\n${program[position].start_time.string} tot ${program[position].end_time.string}"
        holder.itemView.findViewById<TextView>(R.id.description).text = program[position].description.string.fromHtml()
        // Each icon slot is hidden when its index is missing or null, and is explicitly made
        // visible otherwise, because a recycled card may have had it hidden. The size test runs
        // first so the index is never read past the end. For example, one icon fills this slot and
        // hides the second.
        if(program[position].icons.isEmpty() || program[position].icons[0] == null){
            holder.itemView.findViewById<ImageView>(R.id.imageView8).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imageView8).loadImage(program[position].icons[0])
            holder.itemView.findViewById<ImageView>(R.id.imageView8).visibility = View.VISIBLE
        }

        if (program[position].icons.size < 2 || program[position].icons[1] == null){
            holder.itemView.findViewById<ImageView>(R.id.imageView9).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imageView9).loadImage(program[position].icons[1])
            holder.itemView.findViewById<ImageView>(R.id.imageView9).visibility = View.VISIBLE
        }

        // Hidden first so a recycled card from an item with a link does not keep showing the
        // button; only items with a link show it again with the translated label.
        holder.itemView.findViewById<TextView>(R.id.register_btn).visibility = View.GONE
        if(program[position].register_url != null){
            holder.itemView.findViewById<TextView>(R.id.register_btn).text = DataStorage.translations["program_register_btn"].toString()
            holder.itemView.findViewById<TextView>(R.id.register_btn).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.register_btn).setOnClickListener {
                try {
                    val builder = CustomTabsIntent.Builder()
                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(globalContext, Uri.parse(program[position].register_url?.string))
                }catch (e : Exception){

                }
            }
        }


        holder.itemView.setOnClickListener {
            // The position is read from the holder at click time, not captured at bind time, so
            // the opened item matches the card even after the list shifts.
            globalContext.startActivity(Intent(globalContext, AnimationDetail::class.java).putExtra("animation", Gson().toJson(program[holder.adapterPosition])).putExtra("date", date))

        }

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
