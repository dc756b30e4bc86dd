/*
 * Shows the payment methods from DataStorage as checkable rows with an icon, and adds the chosen
 * bank's name to the checked row. A tap moves the single checked flag to the tapped method. If
 * that method has issuers, a choice dialog lets the user pick a bank, whose flag is moved the same
 * way. The flags live on shared DataStorage objects, which OrderSecondScreen reads when Next is
 * pressed. After every change the whole list is redrawn with notifyDataSetChanged.
 */
package nl.evbebex.controller.home.order.basket.order

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class PaymentMethodAdapter(var callback: OrderSecondScreen) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Uses the same row layout as the shipping list.
         */
        val view = globalContext.layoutInflater.inflate(R.layout.order_checkable_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count is read live from DataStorage, so the list must not change size without a
        // notify.
        return DataStorage.payment_methods.payment_methods.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).apply {
            text = DataStorage.payment_methods.payment_methods[position].title
        }
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).apply {
            isChecked = DataStorage.payment_methods.payment_methods[position].isChecked
        }

        // Shipping rows leave this view as the layout defines it; payment rows always make it
        // visible.
        val icon = holder.itemView.findViewById<ImageView>(R.id.imageView3).apply {
            visibility = View.VISIBLE
        }
        loadImage(icon, DataStorage.payment_methods.payment_methods[position].icon)

        // Only the checked method with an issuer list gets the bank suffix. For example, a title
        // "Pay" with checked issuer "Alpha" renders as "Pay (Alpha)" with the bank in bold.
        if (DataStorage.payment_methods.payment_methods[position].isChecked &&
                DataStorage.payment_methods.payment_methods[position].issuer != null) {
            // This row is checked, so with a single checked method this lookup finds this same
            // row's method.
            val selectedPaymentMethod = DataStorage.payment_methods.payment_methods.firstOrNull {
                it.isChecked
            }
            val selectedBank = selectedPaymentMethod?.issuer!!.firstOrNull {
                it.isChecked
            }

            if (selectedBank != null) {
                holder.itemView.findViewById<TextView>(R.id.name).apply {
                    // The text was reset from the title earlier in this bind, so the suffix is
                    // added once and never piles up over rebinds.
                    text = fromHtml("${this.text} <strong>(${selectedBank.title})</strong>")
                }
            }
        }

        holder.itemView.setOnClickListener {
            // Clearing the old flag first keeps one method checked. Tapping the row that is
            // already checked clears it and sets it again.
            val selectedPaymentMethod = DataStorage.payment_methods.payment_methods.firstOrNull {
                it.isChecked
            }
            selectedPaymentMethod?.isChecked = false
            DataStorage.payment_methods.payment_methods[holder.adapterPosition].isChecked = true
            // Kept for the bank dialog: after the refresh below, adapterPosition is unknown until
            // the list is laid out again.
            val clicked = holder.adapterPosition

            if (DataStorage.payment_methods.payment_methods[clicked].issuer != null) {
                // The choice entries are the issuer titles in list order, so the picked index i
                // maps straight to issuer[i].
                DialogHelper.showChoiceDialog(
                        DataStorage.payment_methods.payment_methods[clicked].issuer!!.map { it.title }.toMutableList(),
                        DialogInterface.OnClickListener { _, i ->
                            val selectedBank = DataStorage.payment_methods.payment_methods.firstOrNull {
                                it.isChecked
                            }?.issuer!!.firstOrNull {
                                it.isChecked
                            }
                            // The checked method is the tapped one, so this clears that method's
                            // earlier bank before issuer i is checked.
                            selectedBank?.apply {
                                isChecked = false
                            }

                            DataStorage.payment_methods.payment_methods[clicked].issuer!![i].isChecked = true
                            notifyDataSetChanged()
                        })
            }
            // The new method shows as checked at once, also when the bank dialog is dismissed.
            notifyDataSetChanged()
        }
    }

}
