/*
 * Runs the payment step in a WebView and turns the pages it visits into the end of the order flow.
 * The page address comes from the required "url" extra. MyWebViewClient inspects every resource
 * load. The first URL on the checkout host outside its /start/ pages decides the outcome: a
 * "thankyou" URL clears the basket, finishes the wizard and opens FinalOrderScreen with success
 * true. Any other such URL opens FinalOrderScreen with success false.
 */
package nl.evbebex.controller.home.order.basket.order

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.ShoppingBasketHelper
import nl.evbebex.helper.WizardHelper
import nl.evbebex.helper.setupTitle
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.globalContext

class CheckoutWebview : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_checkout_screen)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        setupTitle(DataStorage.translations["order_basket_checkout_title"].toString())

        val webSettings = findViewById<WebView>(R.id.webview).settings
        // JavaScript is turned on before the page loads.
        webSettings.javaScriptEnabled = true

        // The !! throws if the activity was started without a "url" extra.
        findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("url")!!)

        findViewById<WebView>(R.id.webview).webViewClient = MyWebViewClient()
    }

    private class MyWebViewClient : WebViewClient() {
        // The result page's own resources load after it, and the checkout ends only once.
        private var ended = false

        /**
         * This is called for the page and for each resource it requests, which is why the ended
         * flag is needed.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)

            // Leaving the shop's start pages ends the checkout, successfully or not
            if(!ended && url!!.contains("checkout.example") && !url.contains("/start/")){
                ended = true

                if(url.contains("thankyou")){
                    ShoppingBasketHelper.clearBasket()
                    WizardHelper.finishWizard()
                    globalContext.startActivity(Intent(globalContext, FinalOrderScreen::class.java).putExtra("success", true))
                    // In both outcomes the activity held by globalContext is finished after
                    // FinalOrderScreen is started.
                    globalContext.finish()
                } else {
                    globalContext.startActivity(Intent(globalContext, FinalOrderScreen::class.java).putExtra("success", false))
                    globalContext.finish()
                }
            }
        }
    }

}
