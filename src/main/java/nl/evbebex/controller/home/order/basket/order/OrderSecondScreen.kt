/*
 * Runs the checkout step where the user picks a shipping method, then a payment method and, for
 * some methods, a bank. The shipping list appears on creation. A tap in SendMethodAdapter calls
 * checkPaymentMethods, which sends the choice to Api and then shows the payment list. The adapters
 * keep the choice only as isChecked flags on the shared DataStorage lists. The Next button reads
 * those flags, sends them with Api.setPaymentMethod and opens OrderLastScreen.
 */
package nl.evbebex.controller.home.order.basket.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.WizardHelper
import nl.evbebex.helper.setupTitle
import nl.evbebex.model.ShippingMethod
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper

class OrderSecondScreen : ApplicationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_second_screen)

        WizardHelper.addActivity(this)

        // Setup the toolbar
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()
        setupTitle("${DataStorage.translations.get("order_basket_checkout_title")}")

        findViewById<TranslatableTextView>(R.id.next_btn).setOnClickListener {
            // Get selected payment method
            DialogHelper.showProgressDialog()
            // The first checked entry is taken; PaymentMethodAdapter clears the old flag before it
            // sets a new one, so one entry is normally checked.
            val selectedPaymentMethod = DataStorage.payment_methods.payment_methods.firstOrNull {
                it.isChecked
            }
            // With no method checked, for example before any shipping method was picked, the
            // progress dialog just closes and no request or message follows.
            if (selectedPaymentMethod != null) {
                // The bank is optional: it is null when the method has no issuer list or no bank
                // is checked, and a null id is then sent.
                val selectedBank = selectedPaymentMethod.issuer?.firstOrNull {
                    it.isChecked
                }
                Api.setPaymentMethod(
                        DataStorage.payment_methods.id,
                        selectedPaymentMethod.id,
                        selectedPaymentMethod.method,
                        selectedBank?.id) {
                    // The progress dialog closes only once Api calls back, so it stays up for the
                    // whole request.
                    DialogHelper.hideProgressDialog()
                        // is_pickup is true only for the payment id "pickup"; any other id, such
                        // as "card", gives false.
                        startActivity(
                                Intent(this, OrderLastScreen::class.java)
                                        .putExtra(
                                                "is_pickup",
                                                selectedPaymentMethod.id == "pickup"
                                        ))
                }
            } else {
                DialogHelper.hideProgressDialog()
            }
        }


        // Only the shipping list is filled here; the payment card appears after a shipping method
        // has been sent.
        findViewById<RecyclerView>(R.id.send_method_list).apply {
            layoutManager = LinearLayoutManager(this@OrderSecondScreen)
            adapter = SendMethodAdapter(this@OrderSecondScreen)
        }
    }

    /**
     * SendMethodAdapter calls this on every row tap, so each tap sends the method again and
     * rebuilds the payment list.
     */
    fun checkPaymentMethods(shippingMethod: ShippingMethod) {
        DialogHelper.showProgressDialog()
        Api.setShipmentMethod(shippingMethod.id, DataStorage.shipping_methods.id) {
            DialogHelper.hideProgressDialog()
            setupPaymentMethods()
        }
    }

    /**
     * A fresh adapter is attached on each call, so the rows rebind from the current DataStorage
     * flags.
     */
    private fun setupPaymentMethods() {
        findViewById<CardView>(R.id.cardView1).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.payment_method_list).apply {
            layoutManager = LinearLayoutManager(this@OrderSecondScreen)
            adapter = PaymentMethodAdapter(this@OrderSecondScreen)
        }
    }
}
