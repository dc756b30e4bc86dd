/*
 * Robolectric test of the checkout web page. With a product in the basket and the basket screen
 * open, it starts CheckoutWebview with a start url and feeds resource loads to its WebViewClient.
 * It checks that the start page and its resources end nothing, while the thank-you url ends the
 * order once. Ending the order must start FinalOrderScreen, finish both the checkout screen and
 * the basket screen, empty the basket and show the thank-you texts, and the finish button must
 * close the result screen.
 */
package nl.evbebex

import android.content.Intent
import android.view.View
import android.webkit.WebView
import nl.alverex.model.DefaultData
import nl.evbebex.controller.home.order.basket.BasketOverview
import nl.evbebex.controller.home.order.basket.order.CheckoutWebview
import nl.evbebex.controller.home.order.basket.order.FinalOrderScreen
import nl.evbebex.helper.ShoppingBasketHelper
import nl.evbebex.model.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val shop = "http://127.0.0.1:8089/checkout.example"
    private lateinit var basket: BasketOverview

    @Before
    fun orderInProgress() {
        startApp()
        // Adds two of product 104 at 4.50 each, so the basket is not empty when checkout starts.
        ShoppingBasketHelper.addProductToBasket(Product().apply { _id = 104; count = 2; price = DefaultData("price", "4.50") })
        basket = Robolectric.buildActivity(BasketOverview::class.java).setup().get()
    }

    /** The checkout page as the app opens it with the order's payment_url; then the page loads [urls]. */
    private fun checkout(vararg urls: String): CheckoutWebview {
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckoutWebview::class.java).putExtra("url", "$shop/start/7001")
        val screen = Robolectric.buildActivity(CheckoutWebview::class.java, intent).setup().get()
        assertEquals("$shop/start/7001", shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        urls.forEach { load(screen, it) }
        return screen
    }

    private fun load(screen: CheckoutWebview, url: String) {
        val webView = screen.findViewById<WebView>(R.id.webview)
        // Drives the screen through onLoadResource alone, the hook through which the thank-you url
        // ends the order in this test.
        shadowOf(webView).webViewClient.onLoadResource(webView, url)
    }

    @Test
    fun thankyouPageEndsTheOrderWithSuccess() {
        val screen = checkout("$shop/start/7001", "http://127.0.0.1:8089/v3/apps/1/media/pay_ideal.png")
        // The start url again and an image must neither start a screen nor finish the checkout.
        assertNull(shadowOf(screen).peekNextStartedActivity())
        assertFalse(screen.isFinishing)

        load(screen, "$shop/thankyou/7001")
        load(screen, "$shop/assets/site.css") // the result page's own resources end nothing more
        val final = startNext(screen, FinalOrderScreen::class.java)
        assertNull(shadowOf(screen).peekNextStartedActivity())
        // Both must finish, so the basket screen is not left behind the result.
        assertTrue(screen.isFinishing && basket.isFinishing)
        assertTrue(ShoppingBasketHelper.basket.isEmpty())
        assertTrue(visibleTexts(final.window.decorView).containsAll(
            listOf("Bedankt voor je bestelling!", "Je bestelling is ontvangen en wordt morgen bezorgd.")))
        final.findViewById<View>(R.id.finish_btn).performClick()
        assertTrue(final.isFinishing)
    }
}
