/*
 * Shows every product in DataStorage.productCatalogus as a cell with its first image, name and
 * formatted price, and opens ProductDetail when a cell is tapped. The adapter keeps no list of its
 * own: the item count and each bind read the shared catalogue directly, so the catalogue must be
 * filled before the adapter is attached. The tapped product is passed as a Gson JSON string in the
 * "product" extra, which ProductDetail parses back into a Product.
 */
package nl.evbebex.controller.home.order

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.toPrice

class OrderAdapter : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.order_product_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = DataStorage.productCatalogus.product.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the first image is shown; the emptiness check avoids indexing an empty array, and
        // let skips a null first entry.
        if (DataStorage.productCatalogus.product[position].image.stringarray.isNotEmpty()) {
            DataStorage.productCatalogus.product[position].image.stringarray[0]?.let {
                holder.itemView.findViewById<ImageView>(R.id.product_img).loadImage(it)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.title).text = DataStorage.productCatalogus.product[position].name.string
        holder.itemView.findViewById<TextView>(R.id.price).text = DataStorage.productCatalogus.product[position].price.string.toPrice()
        holder.itemView.setOnClickListener {
            globalContext.startActivity(Intent(
                globalContext,
                ProductDetail::class.java
            ).putExtra("product", Gson().toJson(DataStorage.productCatalogus.product[position])))
        }
    }
}
