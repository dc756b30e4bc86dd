/*
 * Shows one button per DataStorage.openingTimes entry, tinted colorPrimary when that entry is
 * checked and colorOrange otherwise. Tapping a button moves the single checked flag to the tapped
 * entry. It then asks the owning OpeningTimeOverview to show that day's facilities and redraws all
 * buttons so the tints match.
 */
package nl.evbebex.controller.home.openingtimes

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.globalContext

class WeekDayAdapter(var callback: OpeningTimeOverview) : RecyclerView.Adapter<WeekDayAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = globalContext.layoutInflater
        val view = inflater.inflate(R.layout.weekday, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return DataStorage.openingTimes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<Button>(R.id.day).text = DataStorage.openingTimes[position].day_label

        // Orange is applied on every bind, so a recycled view that was checked before loses its
        // primary tint.
        changeBackgroundColor(holder, R.color.colorOrange)
        if (DataStorage.openingTimes[position].isChecked) {
            changeBackgroundColor(holder, R.color.colorPrimary)
        }
        holder.itemView.findViewById<Button>(R.id.day).setOnClickListener {
            // The click reads adapterPosition at click time, not the bound position, so the index
            // reflects where the holder currently sits in the adapter.
            DataStorage.openingTimes.firstOrNull { time -> time.isChecked }!!.apply { isChecked = false }
            DataStorage.openingTimes[holder.adapterPosition].isChecked = true
            callback.setupDetailedList(holder.adapterPosition)
            notifyDataSetChanged()
        }
    }

    private fun changeBackgroundColor(holder: ViewHolder, color: Int) {
        holder.itemView.findViewById<Button>(R.id.day).background.setColorFilter(globalContext.resources.getColor(color), PorterDuff.Mode.SRC_ATOP)
    }
}
