/*
 * Screen that loads the product catalogue and shows it in a two-column grid, with a basket button
 * and a badge counting basket entries. onCreate shows a progress dialog and asks
 * Api.getAllProducts to fill DataStorage, and the list is built only in that call's callback, so
 * OrderAdapter never reads the catalogue before the request has answered. The badge is refreshed
 * in onResume so it reflects changes made on ProductDetail or BasketOverview once the user comes
 * back.
 */
package nl.evbebex.controller.home.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.controller.home.order.basket.BasketOverview
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.ShoppingBasketHelper
import nl.evbebex.helper.setupTitle
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class OrderOverview : ApplicationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_overview)
        setupToolbar(findViewById(R.id.toolbar))
        setupTitle(DataStorage.translations["order_overview_title"].toString())
        showBackButton()

        DialogHelper.showProgressDialog()
        Api.getAllProducts {
            setupList()
        }
        findViewById<ImageView>(R.id.cart_btn).setOnClickListener {
            startActivity(Intent(globalContext, BasketOverview::class.java))
        }
    }

    private fun setupList() {
        // With an empty catalogue no layout manager or adapter is set, so the list stays blank.
        if (DataStorage.productCatalogus.product.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.product_list).layoutManager = GridLayoutManager(globalContext, 2)
            findViewById<RecyclerView>(R.id.product_list).adapter = OrderAdapter()
        }
    }

    override fun onResume() {
        super.onResume()
        // The badge shows the number of entries in the basket, not the sum of their counts.
        if (ShoppingBasketHelper.basket.isEmpty()) {
            findViewById<TextView>(R.id.cart_amount).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.cart_amount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cart_amount).text = ShoppingBasketHelper.basket.size.toString()
        }
    }
}
