/*
 * Shows the final order summary: the basket list, a delivery cost chosen by the is_pickup extra,
 * and a total of basket plus delivery. Placing the order requires the agreement switch to be on.
 * The order is then sent with the comment and the stored payment method id, and the payment URL
 * held in DataStorage is opened in CheckoutWebview.
 */
package nl.evbebex.controller.home.order.basket.order

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.order_last_screen.*
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.ShoppingBasketHelper
import nl.evbebex.helper.WizardHelper
import nl.evbebex.helper.setupTitle
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.showSnackbar
import nl.alverex.wemalibrary.toPrice

class OrderLastScreen : ApplicationActivity() {

    /**
     * It stays 0.0 for pickup and is set to 1.50 otherwise, always before countTotal runs, since
     * the total adds it.
     */
    var deliveryCosts = 0.00

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_last_screen)
        WizardHelper.addActivity(this)
        setupToolbar(toolbar as Toolbar)
        showBackButton()
        setupTitle(DataStorage.translations["order_basket_checkout_title"].toString())

        order_overview_list.layoutManager = LinearLayoutManager(this)
        order_overview_list.adapter = OrderLastOverviewAdapter()

        // A missing extra counts as delivery, not pickup.
        if (intent.getBooleanExtra("is_pickup", false)) {
            delivery_costs.text = "€0,00"
        } else {
            delivery_costs.text = "€1,50"
            deliveryCosts = 1.50
        }
        countTotal()

        order_btn.setOnClickListener {
            if (agreement_switch.isChecked) {
                DialogHelper.showProgressDialog()
                // On the callback, the payment URL is opened. CheckoutWebview clears the basket and
                // finishes the wizard screens once the payment succeeds, and keeps both otherwise.
                Api.sendOrder(comment.text.toString(), DataStorage.payment_methods.id) {
                    DialogHelper.hideProgressDialog()
                    startActivity(
                        Intent(this, CheckoutWebview::class.java).putExtra(
                            "url",
                            DataStorage.finalPaymentUrl.payment_url
                        )
                    )
                }
            } else {
                showSnackbar("Ga akkoord met de voorwaarden", INFO)
            }
        }
    }

    private fun countTotal() {
        var count = 0.00
        for (product in ShoppingBasketHelper.basket) {
            count += product.count * product.price.string.toDouble()
        }

        count += deliveryCosts

        total_price.text = count.toString().toPrice()

    }
}
