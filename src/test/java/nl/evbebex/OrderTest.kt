/*
 * Walks the shop flow under Robolectric: catalogue, product detail, basket, three order screens
 * and the payment web page. It checks texts, prices, the order the backend records, and what
 * happens after a paid or a cancelled payment. Each test starts with no stored basket or customer.
 * Helpers build the catalogue, add a product with a number of plus taps, fill the customer form,
 * pick tomorrow's date, move to the next screen and fake the payment page's redirect. Each screen
 * is started from the intent the previous one queued, so earlier activities are still there to
 * check whether they finish.
 */
package nl.evbebex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.controller.home.order.OrderOverview
import nl.evbebex.controller.home.order.ProductDetail
import nl.evbebex.controller.home.order.basket.BasketOverview
import nl.evbebex.controller.home.order.basket.order.CheckoutWebview
import nl.evbebex.controller.home.order.basket.order.FinalOrderScreen
import nl.evbebex.controller.home.order.basket.order.OrderFirstScreen
import nl.evbebex.controller.home.order.basket.order.OrderLastScreen
import nl.evbebex.controller.home.order.basket.order.OrderSecondScreen
import nl.evbebex.helper.ShoppingBasketHelper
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class OrderTest {

    @Before
    fun emptyBasket() {
        startApp()
        // commit writes synchronously, so both keys are gone before the test's first screen reads
        // them.
        prefs().edit().remove("basket").remove("customer").commit()
    }

    private fun row(activity: Activity, list: Int, i: Int): View {
        val recycler = activity.findViewById<RecyclerView>(list)
        // The settle comes before the lookup so the row can be laid out; the !! fails if position
        // i is not.
        settle(100)
        return recycler.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The basket badge's count, null while it is hidden. */
    private fun badge(activity: Activity) = activity.findViewById<TextView>(R.id.cart_amount).takeIf { it.isShown }?.text?.toString()

    private fun shows(activity: Activity, message: String): Boolean {
        settle(100)
        return visibleTexts(activity.window.decorView).contains(message)
    }

    /**
     * The controller is returned rather than the activity, so a test can pause and resume the
     * catalogue.
     */
    private fun catalogue(): ActivityController<OrderOverview> {
        val app = RuntimeEnvironment.getApplication()
        val overview = Robolectric.buildActivity(OrderOverview::class.java, Intent(app, OrderOverview::class.java)).setup()
        // A non-null adapter is taken to mean the catalogue has loaded.
        waitFor("the catalogue") { overview.get().findViewById<RecyclerView>(R.id.product_list).adapter != null }
        return overview
    }

    /** Opens the product of the catalogue row and adds it with the count (plus taps). */
    private fun add(overview: OrderOverview, position: Int, count: Int): ProductDetail {
        // The count starts at 0, so count plus taps give that quantity: 2 taps show "2", while 0
        // taps make the add refused.
        row(overview, R.id.product_list, position).performClick()
        val detail = startNext(overview, ProductDetail::class.java)
        repeat(count) { click(detail, R.id.plus_btn) }
        click(detail, R.id.add_btn)
        return detail
    }

    /**
     * The email is a parameter so a test can pass a malformed one and check validation.
     */
    private fun fillCustomer(first: OrderFirstScreen, email: String = "anna@example.nl") =
        listOf(R.id.firstname to "Anna", R.id.surname to "de Vries", R.id.email to email, R.id.phone to "0612345678",
            R.id.booking_no to "100234", R.id.accomodation_no to "B12").forEach { (id, value) -> first.findViewById<EditText>(id).setText(value) }

    /** Picks tomorrow in the delivery date dialog. */
    private fun pickDate(first: OrderFirstScreen): Calendar {
        click(first, R.id.delivery_date)
        val dialog = ShadowDialog.getLatestDialog()
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // Calendar.MONTH is zero-based, and DatePicker.updateDate expects the same, so the values
        // pass straight through.
        dialog.findViewById<DatePicker>(R.id.date_picker).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH))
        dialog.findViewById<View>(R.id.done_btn).performClick()
        // The date is returned so the shown date and the backend's delivery day can be checked
        // against it.
        return tomorrow
    }

    private fun <T : Activity> next(from: Activity, button: Int, type: Class<T>): T {
        click(from, button)
        // This waits until the screen queues the next activity, which validation can prevent.
        waitFor(type.simpleName) { shadowOf(from).peekNextStartedActivity() != null }
        return startNext(from, type)
    }

    /** The payment page that the order opened, which the shop then leaves for its [page] (thankyou or cancelled). */
    private fun pay(order: Intent, page: String): FinalOrderScreen {
        val checkout = launch(order) as CheckoutWebview
        val webView = checkout.findViewById<WebView>(R.id.webview)
        // This calls the page's WebViewClient as if the page had loaded the shop's return URL.
        // That is the start URL with its /start/ segment replaced by /thankyou/ or /cancelled/,
        // and it leads the screen to open FinalOrderScreen.
        shadowOf(webView).webViewClient.onLoadResource(webView, order.getStringExtra("url")!!.replace("/start/", "/$page/"))
        return startNext(checkout, FinalOrderScreen::class.java)
    }

    @Test
    fun orderFromCatalogueToPaymentPage() {
        val overview = catalogue().get()
        // No badge is shown before anything is added.
        assertNull(badge(overview))
        assertEquals(listOf("Ontbijtpakket", "€4,50"), visibleTexts(row(overview, R.id.product_list, 3)))

        row(overview, R.id.product_list, 3).performClick()
        val zone = TimeZone.getDefault()
        // a clock at 12:00:30 local time: 10 h 59 min left until 23:00
        TimeZone.setDefault(SimpleTimeZone((43_230_000 - System.currentTimeMillis() % 86_400_000).toInt(), "noon"))
        val detailScreen = try { Robolectric.buildActivity(ProductDetail::class.java, shadowOf(overview).nextStartedActivity).setup() }
            finally { TimeZone.setDefault(zone) }
        val detail = detailScreen.get()
        settle(100)
        assertEquals("Vandaag besteld, morgenochtend bezorgd. Nog 10:59", text(detail, R.id.textView12))
        click(detail, R.id.plus_btn); click(detail, R.id.plus_btn)
        assertEquals("2", text(detail, R.id.count))
        click(detail, R.id.add_btn)
        assertTrue(shows(detail, "Toegevoegd aan uw winkelmand!"))
        // The badge counts basket entries, not items: two of one product show 1.
        assertEquals("1", badge(detail))

        click(detail, R.id.cart_btn)
        val basket = startNext(detail, BasketOverview::class.java)
        assertEquals(listOf("Ontbijtpakket", "€4,50", "2x"), visibleTexts(row(basket, R.id.basket_list, 0)))
        // 2 × €4,50 = €9,00.
        assertEquals("€9,00", text(basket, R.id.total))
        click(basket, R.id.order_btn)
        val first = startNext(basket, OrderFirstScreen::class.java)
        fillCustomer(first)
        val tomorrow = pickDate(first)
        // The date is shown as day-month-year without padding; the month has 1 added because
        // Calendar.MONTH counts from 0.
        assertEquals("${tomorrow.get(Calendar.DAY_OF_MONTH)}-${tomorrow.get(Calendar.MONTH) + 1}-${tomorrow.get(Calendar.YEAR)}", text(first, R.id.delivery_date))
        val second = next(first, R.id.next_btn, OrderSecondScreen::class.java)

        // Delivery costs €1,50, while the pickup label carries no price.
        assertEquals(listOf("Bezorgen bij je accommodatie (€ 1,50)", "Ophalen in de parkwinkel"),
            (0..1).flatMap { visibleTexts(row(second, R.id.send_method_list, it)) })
        row(second, R.id.send_method_list, 0).performClick()
        // The payment card becomes visible only after a send method is chosen.
        waitFor("the payment methods") { second.findViewById<View>(R.id.cardView1).visibility == View.VISIBLE }
        assertEquals(2, second.findViewById<RecyclerView>(R.id.payment_method_list).adapter!!.itemCount)
        // a method with banks shows as chosen at once, also when the bank question is dismissed
        row(second, R.id.payment_method_list, 1).performClick()
        row(second, R.id.payment_method_list, 0).performClick()
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // Method 0 is now checked, and method 1, which was chosen first, no longer is.
        assertEquals(listOf(true, false), (0..1).map { row(second, R.id.payment_method_list, it).findViewById<CheckBox>(R.id.checkBox).isChecked })
        row(second, R.id.payment_method_list, 0).performClick()
        // This picks the second bank in the list, and the row then shows the method with that
        // bank's name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        settle(100)
        assertEquals("iDEAL (Demobank B)", visibleTexts(row(second, R.id.payment_method_list, 0)).single())
        val last = next(second, R.id.next_btn, OrderLastScreen::class.java)

        assertEquals("€1,50", text(last, R.id.delivery_costs))
        // €9,00 + €1,50 delivery = €10,50.
        assertEquals("€10,50", text(last, R.id.total_price))
        click(last, R.id.order_btn)
        // Ordering without the agreement switch on shows a message instead of moving on.
        assertTrue(shows(last, "Ga akkoord met de voorwaarden"))
        last.findViewById<Switch>(R.id.agreement_switch).isChecked = true
        last.findViewById<EditText>(R.id.comment).setText("Graag voor 8 uur")
        click(last, R.id.order_btn)
        waitFor("the payment page") { shadowOf(last).peekNextStartedActivity() != null }
        val page = shadowOf(last).nextStartedActivity
        assertEquals(CheckoutWebview::class.java.name, page.component!!.className)
        // The order id is the last path segment of the payment URL and keys the backend's orders
        // object.
        val id = page.getStringExtra("url")!!.substringAfterLast("/")
        assertEquals("http://127.0.0.1:8089/checkout.example/start/$id", page.getStringExtra("url"))
        val order = Backend.state().getAsJsonObject("orders").getAsJsonObject(id)
        // A tolerance is used because the total is read as a JSON double.
        assertEquals(10.5, order.get("total").asDouble, 0.001)
        assertEquals("Graag voor 8 uur", order.get("comment").asString)
        // The issuer is the backend's code for the bank picked in the dialog.
        assertEquals("DEMOBANK_B", order.getAsJsonObject("payment").get("issuer").asString)
        assertEquals("anna@example.nl", order.getAsJsonObject("customer").get("email").asString)
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH).toString(), order.getAsJsonObject("delivery_date").get("day").asString)
        // the basket and the order screens stay until the payment succeeds
        assertTrue(ShoppingBasketHelper.basket.isNotEmpty() && listOf(basket, first, second, last).none { it.isFinishing })
        // A successful payment empties the basket and finishes the basket screen and all three
        // order screens.
        pay(page, "thankyou")
        assertTrue(ShoppingBasketHelper.basket.isEmpty())
        assertTrue(listOf(basket, first, second, last).all { it.isFinishing })

        // the customer is remembered for the next order
        val next = Robolectric.buildActivity(OrderFirstScreen::class.java).setup().get()
        assertEquals("Anna", text(next, R.id.firstname))
        assertEquals("B12", text(next, R.id.accomodation_no))

        // the product screen, left with back, stops its countdown
        val countdown = text(detail, R.id.textView12)
        detailScreen.pause().stop().destroy()
        // Two minutes is longer than one step of the hours:minutes countdown, so a timer still
        // running would have changed the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(countdown, text(detail, R.id.textView12))
    }

    @Test
    fun basketKeepsOneEntryPerProductTotalsAndRemoves() {
        val screen = catalogue()
        val overview = screen.get()
        // With zero plus taps the add is refused with a message.
        val none = add(overview, 3, 0)
        assertTrue(shows(none, "Zorg dat je tenminste 1 aantal selecteerd"))
        // Minus at 0 leaves the count view GONE.
        click(none, R.id.minus_btn)
        assertEquals(View.GONE, none.findViewById<View>(R.id.count).visibility)
        add(overview, 3, 1)
        add(overview, 1, 1)
        // Product 3 is added again, but it still has one entry, so the badge shows 2 entries for
        // two products.
        val again = add(overview, 3, 2)
        assertEquals("2", badge(again))
        // The catalogue's badge shows the current number of entries after a resume.
        screen.pause().resume()
        assertEquals("2", badge(overview))

        click(again, R.id.cart_btn)
        val basket = startNext(again, BasketOverview::class.java)
        assertEquals(listOf("Bruin bolletje", "€0,75", "1x"), visibleTexts(row(basket, R.id.basket_list, 0)))
        // The second add set the quantity to 2, not 1 + 2 = 3.
        assertEquals(listOf("Ontbijtpakket", "€4,50", "2x"), visibleTexts(row(basket, R.id.basket_list, 1)))
        // €0,75 + 2 × €4,50 = €9,75.
        assertEquals("€9,75", text(basket, R.id.total))
        click(basket, R.id.edit_btn)
        // In edit mode the button is relabelled and the rows get remove buttons.
        assertEquals("Gereed", text(basket, R.id.edit_btn))
        row(basket, R.id.basket_list, 0).findViewById<View>(R.id.remove_btn).performClick()
        assertEquals(listOf("Ontbijtpakket", "€4,50", "2x"), visibleTexts(row(basket, R.id.basket_list, 0)))
        // Removing the €0,75 roll leaves €9,00.
        assertEquals("€9,00", text(basket, R.id.total))
        row(basket, R.id.basket_list, 0).findViewById<View>(R.id.remove_btn).performClick()
        settle(100)
        val shown = visibleTexts(basket.window.decorView)
        // With nothing left, the empty message and €0,00 show and the product row is gone.
        assertTrue(shown.containsAll(listOf("Je winkelmand is leeg", "€0,00")) && "Ontbijtpakket" !in shown)
        click(basket, R.id.order_btn)
        assertTrue(shows(basket, "Zorg dat je tenminste 1 product in je winkelmand hebt"))
        // Ordering with an empty basket is refused and no activity is started.
        assertNull(shadowOf(basket).nextStartedActivity)
    }

    @Test
    fun formIsCheckedAndPickupCostsNoDeliveryAndAFailedPaymentKeepsTheOrder() {
        val overview = catalogue().get()
        // Product 0 is added with 3 taps; at €0,65 each that gives the €1,95 total asserted later.
        val detail = add(overview, 0, 3)
        click(detail, R.id.cart_btn)
        val basket = startNext(detail, BasketOverview::class.java)
        click(basket, R.id.order_btn)
        val first = startNext(basket, OrderFirstScreen::class.java)
        fillCustomer(first)
        // This first tap comes before any delivery date is set; the next one has a date but an
        // email without "@".
        click(first, R.id.next_btn)
        fillCustomer(first, email = "anna.example.nl")
        pickDate(first)
        click(first, R.id.next_btn)
        // nextStartedActivity is checked only after both taps, so a start caused by either tap
        // would fail it.
        settle(1000)
        assertNull(shadowOf(first).nextStartedActivity)
        fillCustomer(first)
        val second = next(first, R.id.next_btn, OrderSecondScreen::class.java)

        row(second, R.id.send_method_list, 1).performClick()
        waitFor("the payment methods") { second.findViewById<View>(R.id.cardView1).visibility == View.VISIBLE }
        // pickup is paid at pickup only, so the screen's total is the one the shop charges
        assertEquals(1, second.findViewById<RecyclerView>(R.id.payment_method_list).adapter!!.itemCount)
        assertEquals("Betalen bij afhalen", visibleTexts(row(second, R.id.payment_method_list, 0)).single())
        row(second, R.id.payment_method_list, 0).performClick()
        val last = next(second, R.id.next_btn, OrderLastScreen::class.java)
        // Pickup has no delivery cost, so the total is the products alone: 3 × €0,65.
        assertEquals("€0,00", text(last, R.id.delivery_costs))
        assertEquals("€1,95", text(last, R.id.total_price))
        last.findViewById<Switch>(R.id.agreement_switch).isChecked = true
        click(last, R.id.order_btn)
        waitFor("the payment page") { shadowOf(last).peekNextStartedActivity() != null }
        val page = shadowOf(last).nextStartedActivity
        val order = Backend.state().getAsJsonObject("orders").getAsJsonObject(page.getStringExtra("url")!!.substringAfterLast("/"))
        assertEquals(1.95, order.get("total").asDouble, 0.001)
        assertEquals("pickup", order.getAsJsonObject("payment").get("id").asString)

        // The cancelled return URL leads to the failure page rather than the thank-you text.
        val texts = visibleTexts(pay(page, "cancelled").window.decorView)
        assertTrue(texts.containsAll(listOf("Betaling mislukt", "De betaling is niet gelukt. Je winkelmand is bewaard, probeer het opnieuw.")))
        assertFalse(texts.contains("Bedankt voor je bestelling!"))
        // The basket keeps its one entry and no order screen finishes, so the order can be tried
        // again.
        assertEquals(1, ShoppingBasketHelper.basket.size)
        assertTrue(listOf(basket, first, second, last).none { it.isFinishing })
    }
}
