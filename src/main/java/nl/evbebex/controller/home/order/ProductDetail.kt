/*
 * Detail screen for one product, rebuilt from the JSON string in the "product" extra that
 * OrderAdapter sends. The user picks a quantity with the plus and minus buttons, held in
 * selectedCount. The add button writes that quantity into product.count, passes the product to
 * ShoppingBasketHelper and refreshes the cart badge. A CountDownTimer ticking each second shows
 * the hours and minutes left until 23:00 after a translated delivery text, and onDestroy cancels
 * it so no ticks reach the views once the screen is gone.
 */
package nl.evbebex.controller.home.order

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.gson.Gson
import java.util.Calendar
import nl.evbebex.R
import nl.evbebex.controller.home.order.basket.BasketOverview
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.ShoppingBasketHelper
import nl.evbebex.model.Product
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.showSnackbar
import nl.alverex.wemalibrary.SUCCESS
import nl.alverex.wemalibrary.toPrice

class ProductDetail : ApplicationActivity() {
    /**
     * Set in onCreate from the intent extra; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var product: Product
    /**
     * Quantity chosen on this screen; it never drops below zero and is not reset after adding to
     * the basket.
     */
    var selectedCount = 0
    // Cancelled when the screen is destroyed
    private var deliveryTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_product_detail)
        setupToolbar(findViewById(R.id.toolbar))
        showBackButton()
        findViewById<ImageView>(R.id.cart_btn).setOnClickListener {
            startActivity(Intent(globalContext, BasketOverview::class.java))
        }

        product = Gson().fromJson(intent.getStringExtra("product"), Product::class.java)
        findViewById<TextView>(R.id.product_name).text = product.name.string
        findViewById<TextView>(R.id.price).text = product.price.string.toPrice()

        if (product.image.stringarray.isNotEmpty()) {
            product.image.stringarray[0]?.let {
                findViewById<ImageView>(R.id.img).loadImage(it)
            }
        }
        findViewById<ImageView>(R.id.plus_btn).setOnClickListener {
            selectedCount += 1
            setupCountLayout()
        }
        findViewById<ImageView>(R.id.minus_btn).setOnClickListener {
            // The guard keeps the count from going negative.
            if (selectedCount > 0) {
                selectedCount -= 1
                setupCountLayout()
            }
        }
        findViewById<LinearLayoutCompat>(R.id.add_btn).setOnClickListener {
            if (selectedCount > 0) {
                // The count is stored on the parsed product itself before it is handed to the
                // basket helper.
                product.count = selectedCount
                ShoppingBasketHelper.addProductToBasket(product)
                "Toegevoegd aan uw winkelmand!".showSnackbar(SUCCESS)
                setupCartCountLabel()
            } else {
                "Zorg dat je tenminste 1 aantal selecteerd".showSnackbar(INFO)
            }
        }
        // Time left until 23:00 today
        val millisLeft = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis - System.currentTimeMillis()
        deliveryTimer = object : CountDownTimer(millisLeft, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example with 5,400,000 ms left: 5,400,000 / 1000 / 60 = 90 minutes, so minutes =
                // 90 % 60 = 30 and hours = 90 / 60 % 24 = 1, shown as 1:30.
                val minutes = millisUntilFinished / 1000 / 60 % 60
                val hours = millisUntilFinished / 1000 / 60 / 60 % 24
                findViewById<TranslatableTextView>(R.id.textView12).text =
                    fromHtml(DataStorage.translations["order_detail_delivery_description"].toString() + " " +
                            "<strong>${String.format("%01d:%02d", hours, minutes)}</strong>")
            }

            override fun onFinish() {}
        }.start()
    }

    private fun setupCountLayout() {
        // Zero hides the counter instead of showing 0.
        if (selectedCount == 0) findViewById<TextView>(R.id.count).visibility = View.GONE
        else {
            findViewById<TextView>(R.id.count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.count).text = selectedCount.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        setupCartCountLabel()
    }

    override fun onDestroy() {
        deliveryTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Same badge logic as OrderOverview; called on resume and right after an add so the number
     * updates without leaving the screen.
     */
    private fun setupCartCountLabel() {
        if (ShoppingBasketHelper.basket.isEmpty()) {
            findViewById<TextView>(R.id.cart_amount).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.cart_amount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cart_amount).text = ShoppingBasketHelper.basket.size.toString()
        }
    }
}
