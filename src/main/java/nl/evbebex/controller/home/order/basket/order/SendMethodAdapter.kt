/*
 * Shows the shipping methods from DataStorage as checkable rows. A tap moves the single checked
 * flag to the tapped row. It then hands the method to OrderSecondScreen.checkPaymentMethods, which
 * sends it and shows the payment list.
 */
package nl.evbebex.controller.home.order.basket.order

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.globalContext

class SendMethodAdapter(var callback: OrderSecondScreen) : RecyclerView.Adapter<SendMethodAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.order_checkable_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return DataStorage.shipping_methods.shipping_methods.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).apply {
            text = DataStorage.shipping_methods.shipping_methods[position].title
        }
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).apply {
            isChecked = DataStorage.shipping_methods.shipping_methods[position].isChecked
        }
        holder.itemView.setOnClickListener {
            val selectedShippingMethod = DataStorage.shipping_methods.shipping_methods.firstOrNull {
                it.isChecked
            }
            selectedShippingMethod?.isChecked = false
            // The holder's position at tap time is used, not the bound position, so a recycled
            // holder acts on the row it shows now.
            DataStorage.shipping_methods.shipping_methods[holder.adapterPosition].isChecked = true
            // Every tap, including one on the row already checked, sends the method to Api again.
            callback.checkPaymentMethods(DataStorage.shipping_methods.shipping_methods[holder.adapterPosition])
            // The redraw runs before Api answers, so the check mark moves at once.
            notifyDataSetChanged()
        }
    }

}
