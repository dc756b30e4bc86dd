/*
 * Shows the basket, lets the user toggle an edit mode for removing items, displays the total value
 * and opens OrderFirstScreen to place the order. onCreate resets WizardHelper's activity list so
 * that this screen is its first entry. setupList is the single refresh point: it runs on create,
 * on every edit toggle and from BasketAdapter after a removal. Each run relabels the edit button,
 * swaps the placeholder and the list, builds a new adapter carrying the current edit flag, and
 * recomputes the total from scratch.
 */
package nl.evbebex.controller.home.order.basket

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.evbebex.R
import nl.evbebex.controller.home.order.basket.order.OrderFirstScreen
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.ShoppingBasketHelper
import nl.evbebex.helper.WizardHelper
import nl.evbebex.helper.setupTitle
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.showSnackbar
import nl.alverex.wemalibrary.toPrice

class BasketOverview : ApplicationActivity() {

    /**
     * Handed to each new BasketAdapter; only the edit button flips it.
     */
    var editBasket: Boolean = false
    var totalBasketValue = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_basket_overview)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        setupTitle(DataStorage.translations["order_basket_title"].toString())
        showBackButton()

        // Make sure the current activity is in the wizard activity list
        WizardHelper.wizardActivities.clear()
        // Clearing first drops activities left over from any earlier pass through the order flow.
        WizardHelper.addActivity(this)

        // Edit button
        findViewById<TextView>(R.id.edit_btn).setOnClickListener {
            editBasket = !editBasket
            // The list is rebuilt so every row shows or hides its remove button to match the new
            // mode.
            setupList()
        }
        setupList()

        findViewById<TranslatableTextView>(R.id.order_btn).setOnClickListener {
            // With an empty basket the order flow is blocked and an info snackbar is shown
            // instead.
            if(ShoppingBasketHelper.basket.isEmpty()){
                "Zorg dat je tenminste 1 product in je winkelmand hebt".showSnackbar(INFO)
            } else {
                startActivity(Intent(this, OrderFirstScreen::class.java))
            }
        }
    }

    fun setupList(){

        // Change edit button
        if(editBasket){
            findViewById<TextView>(R.id.edit_btn).text = "Gereed"
        } else {
            findViewById<TextView>(R.id.edit_btn).text = "Wijzig"
        }

        // When the basket is empty the old adapter is kept. Its item count now reads 0 from the
        // basket, so notifying it empties the rows.
        if(ShoppingBasketHelper.basket.isEmpty()){
            findViewById<TranslatableTextView>(R.id.placeholder).visibility = View.VISIBLE
            // The rows of the removed items go too.
            findViewById<RecyclerView>(R.id.basket_list).adapter?.notifyDataSetChanged()
        } else {
            findViewById<TranslatableTextView>(R.id.placeholder).visibility = View.GONE
            findViewById<RecyclerView>(R.id.basket_list).layoutManager = LinearLayoutManager(globalContext)
            // A new adapter on every call is how a change of edit mode reaches every row.
            findViewById<RecyclerView>(R.id.basket_list).adapter = BasketAdapter(editBasket, this)
        }

        // Calculate total basket value
        totalBasketValue = 0.0
        for (item in ShoppingBasketHelper.basket) {
            try {
                totalBasketValue += item.count * item.price.string.toDouble()
            } catch (e: Exception) {
                // Items with an unparseable price are left out of the total
            }
        }
        // A total of 7.0 becomes the string "7.0" before toPrice formats it.
        findViewById<TextView>(R.id.total).text = totalBasketValue.toString().toPrice()
    }
}
