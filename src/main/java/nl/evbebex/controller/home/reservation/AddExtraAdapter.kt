/*
 * Shows a list of extras where each row's price label also works as a toggle that marks the extra
 * as chosen. The chosen state (checked, quantity) is written straight into the ExtraItem objects
 * in items, so whoever supplied the list reads the selection back from those objects. Tapping the
 * label either flips checked or, for an unchecked item that needs a quantity and allows more than
 * one, first asks for a number between 1 and maximum_quantity. After every change
 * notifyDataSetChanged rebinds all rows, so labels and colours always come from the current item
 * state.
 */
package nl.evbebex.controller.home.reservation

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import nl.evbebex.R
import nl.evbebex.model.ExtraItem
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext

class AddExtraAdapter(
    var items: List<ExtraItem>
) : RecyclerView.Adapter<AddExtraAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        val view = globalContext.layoutInflater.inflate(R.layout.reservation_add_extra_item, parent, false)
        return ViewHolder(view)
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so the background is reset on every bind before odd positions get the
        // second colour; position 3, for example, ends up with the second colour.
        holder.itemView.findViewById<ConstraintLayout>(R.id.parent_view).setBackgroundColor(Color.parseColor("#FFFFFF"))
        if (position % 2 != 0) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.parent_view).setBackgroundColor(Color.parseColor("#F9F9F9"))
        }
        holder.itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.key).text = items[position].title
        holder.itemView.findViewById<TextView>(R.id.value).text = items[position].price + " +"

        // A checked item shows its quantity only above 1: quantity 3 with price "5,00" gives "3x
        // 5,00 +", while quantity 1 keeps "5,00 +". Checked labels get the green background and
        // unchecked ones the orange background.
        if (items[holder.adapterPosition].checked) {
            if (items[position].quantity > 1) {
                holder.itemView.findViewById<TextView>(R.id.value).text = "${items[position].quantity}x ${items[position].price} +"
            }
            holder.itemView.findViewById<TextView>(R.id.value).background = ContextCompat.getDrawable(globalContext, R.drawable.btn_green_bg)
        } else {
            holder.itemView.findViewById<TextView>(R.id.value).background = ContextCompat.getDrawable(globalContext, R.drawable.orange_btn_bg)
        }

        // The icon is hidden first so that a recycled row from an item with a description does not
        // keep its icon.
        holder.itemView.findViewById<ImageView>(R.id.info_ic).visibility = View.GONE
        if (items[position].description != null && items[position].description != "") {
            holder.itemView.findViewById<ImageView>(R.id.info_ic).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.info_ic).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // The description is parsed as HTML and shown as plain text in a dialog whose
                    // OK handler does nothing.
                    DialogHelper.showOkDialog(fromHtml(items[position].description!!).toString()) { dialog: DialogInterface, which: Int -> }
                }
            })
        }

        holder.itemView.findViewById<TextView>(R.id.value).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The quantity picker is offered only when a quantity is required, more than one
                // is allowed and the item is not yet checked; with maximum_quantity 4 the options
                // are "1" to "4".
                if (items[holder.adapterPosition].quantity_required && items[holder.adapterPosition].maximum_quantity > 1 && !items[holder.adapterPosition].checked) {
                    val optionList: ArrayList<String> = ArrayList()
                    for (i in 1..items[holder.adapterPosition].maximum_quantity) {
                        optionList.add(i.toString())
                    }
                    DialogHelper.showChoiceDialog(optionList, DialogInterface.OnClickListener { dialog, which ->
                        items[holder.adapterPosition].checked = true
                        // The dialog index is zero-based, so picking the first option (which 0)
                        // stores quantity 1.
                        items[holder.adapterPosition].quantity = which + 1
                        notifyDataSetChanged()
                    }, "Selecteer aantal")
                } else {
                    // Any other tap, including unchecking a quantity item, only flips checked and
                    // leaves quantity as it was.
                    items[holder.adapterPosition].checked = !items[holder.adapterPosition].checked
                    notifyDataSetChanged()
                }
            }
        })
    }


}
