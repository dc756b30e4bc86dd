/*
 * Binds each entry of the shared ShoppingBasketHelper.basket to a row of a RecyclerView, reading
 * the item count and every row's data straight from that list rather than from a copy. editMode
 * decides whether rows show a remove button. A removal changes the basket first and then calls
 * basketOverview.setupList(), which installs a fresh adapter and recomputes the total. Tapping a
 * row turns the item into JSON with Gson and passes it to ProductDetail as the "product" extra.
 */
package nl.evbebex.controller.home.order.basket

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import nl.evbebex.R
import nl.evbebex.controller.home.order.ProductDetail
import nl.evbebex.helper.ShoppingBasketHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.toPrice

class BasketAdapter(var editMode: Boolean, var basketOverview: BasketOverview) : RecyclerView.Adapter<BasketAdapter.ViewHolder>()  {

    // Recycler view settings
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params, while
        // RecyclerView attaches the view itself.
        val view = globalContext.layoutInflater.inflate(R.layout.order_product_basket_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ShoppingBasketHelper.basket.size
    }

    /**
     * The holder caches no views, so each bind looks up its views by id again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // In edit mode, show the remove button for the item
        if(editMode){
            // Visibility is set in both branches because recycled rows keep whatever state their
            // previous bind left.
            holder.itemView.findViewById<ImageView>(R.id.remove_btn).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.remove_btn).setOnClickListener {
                // This removes the item at the position this row was bound to. setupList() then
                // rebinds every row against the shorter basket.
                ShoppingBasketHelper.removeFromBasket(ShoppingBasketHelper.basket[position])
                basketOverview.setupList()
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.remove_btn).visibility = View.GONE
        }

        // Set the image
        if (ShoppingBasketHelper.basket[position].image.stringarray.isNotEmpty() && ShoppingBasketHelper.basket[position].image.stringarray[0] != null) {
            // Only the first image is shown. The entry may be null, hence the check.
            holder.itemView.findViewById<ImageView>(R.id.product_img).loadImage(ShoppingBasketHelper.basket[position].image.stringarray[0])
        }

        // Set the texts
        holder.itemView.findViewById<TextView>(R.id.title).text = ShoppingBasketHelper.basket[position].name.string
        holder.itemView.findViewById<TextView>(R.id.price).text = ShoppingBasketHelper.basket[position].price.string.toPrice()
        /**
         * A count of 3, for example, is shown as "3x".
         */
        holder.itemView.findViewById<TextView>(R.id.count).text = ShoppingBasketHelper.basket[position].count.toString() + "x"

        // Start the detail page of a product
        holder.itemView.setOnClickListener {
            // ProductDetail has to read the "product" extra and rebuild the item from this JSON.
            globalContext.startActivity(Intent(globalContext, ProductDetail::class.java).putExtra("product", Gson().toJson(ShoppingBasketHelper.basket[position])))
        }

    }

}
