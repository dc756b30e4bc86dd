/*
 * Collects the customer's details and a delivery date for an order, and prefills the fields from a
 * JSON customer record kept in shared preferences. The date dialog stores the picked day, month
 * and year in the activity's fields, and the next button later copies them into an OrderModel.
 * When the form passes its checks, the details are saved back to preferences and each basket line
 * is added as a product id and count. The order is then sent, and only the success callback opens
 * OrderSecondScreen and hides the progress dialog.
 */
package nl.evbebex.controller.home.order.basket.order

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import kotlinx.android.synthetic.main.order_first_screen.*
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.ShoppingBasketHelper
import nl.evbebex.helper.WizardHelper
import nl.evbebex.helper.setupTitle
import nl.evbebex.model.LocalOrderCustomer
import nl.evbebex.model.OrderModel
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.isNotEmpty
import nl.alverex.wemalibrary.isValidEmail
import nl.alverex.wemalibrary.isValidPhone

class OrderFirstScreen : ApplicationActivity() {

    /**
     * Only the date dialog's done button fills these; they stay empty strings until a date is
     * picked, and the next button also requires the delivery date field to be non-empty.
     */
    var selectedYear = ""
    var selectedMonth = ""
    var selectedDay = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_first_screen)
        WizardHelper.addActivity(this)
        setupToolbar(toolbar as Toolbar)
        showBackButton()
        setupTitle(DataStorage.translations["order_basket_checkout_title"].toString())

        setupCustomer()

        delivery_date.setOnClickListener { setupDatePicker() }

        next_btn.setOnClickListener {
            // All seven checks must pass; if any one fails, the click does nothing, and this code
            // shows no message.
            if (firstname.isNotEmpty() && surname.isNotEmpty() && email.isValidEmail() && phone.isValidPhone() && booking_no.isNotEmpty() && accomodation_no.isNotEmpty() && delivery_date.isNotEmpty()) {
                DialogHelper.showProgressDialog()

                val order = OrderModel()
                order.firstname = firstname.text.toString()
                order.lastname = surname.text.toString()
                order.email = email.text.toString()
                order.phone = phone.text.toString()
                order.booking_no = booking_no.text.toString()
                order.accomodation = accomodation_no.text.toString()
                order.day = selectedDay
                order.month = selectedMonth
                order.year = selectedYear

                // The customer is saved before the request is sent, so the entered details are
                // kept for prefilling next time whatever the request's outcome.
                saveCustomer()

                // Each basket entry becomes one product carrying its id and count; an empty basket
                // gives an order with no products.
                for (product in ShoppingBasketHelper.basket) {
                    order.product.add(
                        OrderModel.OrderProduct(
                            product._id,
                            product.count
                        )
                    )
                }

                // Only the passed success lambda moves on to OrderSecondScreen, and it starts that
                // screen before hiding the progress dialog.
                Api.requestShoppingBasket(
                    order,
                    {
                        startActivity(
                            Intent(this, OrderSecondScreen::class.java)
                        )
                        DialogHelper.hideProgressDialog()
                    }
                )
            }
        }
    }

    private fun setupCustomer() {
        // When no preference exists, the fallback "{}" makes Gson build a LocalOrderCustomer with
        // no values taken from JSON, so the inputs receive whatever defaults that class holds.
        val localOrderCustomer = Gson().fromJson<LocalOrderCustomer>(
            SharedPreferenceHelper.getPreferenceString("customer", "{}"),
            LocalOrderCustomer::class.java
        )

        firstname.setText(localOrderCustomer.first_name)
        surname.setText(localOrderCustomer.surname)
        email.setText(localOrderCustomer.email)
        phone.setText(localOrderCustomer.phone)
        booking_no.setText(localOrderCustomer.booking_no)
        accomodation_no.setText(localOrderCustomer.accomodation_no)

    }

    private fun saveCustomer() {
        val localOrderCustomer = LocalOrderCustomer()
        localOrderCustomer.first_name = firstname.text.toString()
        localOrderCustomer.surname = surname.text.toString()
        localOrderCustomer.email = email.text.toString()
        localOrderCustomer.phone = phone.text.toString()
        localOrderCustomer.booking_no = booking_no.text.toString()
        localOrderCustomer.accomodation_no = accomodation_no.text.toString()

        // It is stored under the same "customer" key that setupCustomer reads, so both keys must
        // stay in step.
        SharedPreferenceHelper.savePreferenceString("customer", Gson().toJson(localOrderCustomer))

    }

    private fun setupDatePicker() {
        // A fresh dialog and picker are built on each tap of the date field, so no earlier pick is
        // preselected.
        val dialog = Dialog(globalContext)
        dialog.setContentView(R.layout.order_dialog_2)

        val datePicker: DatePicker = dialog.findViewById(R.id.date_picker)

        // Earliest selectable delivery date is one day from now
        datePicker.minDate = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS

        val doneButton = dialog.findViewById<TextView>(R.id.done_btn)
        doneButton.setOnClickListener {
            // The shown date adds one to the month because DatePicker counts months from zero;
            // picking day 5 of the third month shows "5-3-" followed by the year.
            val date =
                "${datePicker.dayOfMonth}-${datePicker.month + 1}-${datePicker.year}"
            delivery_date.setText(date)

            selectedDay = datePicker.dayOfMonth.toString()
            // This stores the raw zero-based month, so for that third-month pick selectedMonth is
            // "2", one less than the month shown in the field.
            selectedMonth = datePicker.month.toString()
            selectedYear = datePicker.year.toString()

            dialog.dismiss()
        }

        dialog.show()
    }
}
