/*
 * Lists the shopping basket for the final overview, one row per basket entry showing its name,
 * count and formatted price. Rows are read straight from ShoppingBasketHelper.basket on each bind.
 */
package nl.evbebex.controller.home.order.basket.order

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.order_last_overview_list_item.view.*
import nl.evbebex.R
import nl.evbebex.helper.ShoppingBasketHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.toPrice

class OrderLastOverviewAdapter :
    RecyclerView.Adapter<OrderLastOverviewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.order_last_overview_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The count follows the shared basket directly; the adapter keeps no copy, so rows show the
     * basket as it is at bind time.
     */
    override fun getItemCount(): Int = ShoppingBasketHelper.basket.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.name.text = ShoppingBasketHelper.basket[position].name.string
        holder.itemView.count.text = ShoppingBasketHelper.basket[position].count.toString()
        holder.itemView.price.text = ShoppingBasketHelper.basket[position].price.string.toPrice()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
