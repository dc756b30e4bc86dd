/*
 * Builds the home screen. After its layout is inflated, it fills two horizontal lists and a news
 * slider from DataStorage.homeResponse, labels buttons from DataStorage.translations, and wires
 * each button to a browser tab, a navigation destination or a new activity. BuildConfig.FLAVOR,
 * checked once in setupClickListeners, decides which shop link and which second button appear. The
 * reservation and malfunction buttons first ask Api.getBooking for the current booking and pick a
 * screen by whether it has a non-empty booking_nr and is authorized. setupClickListeners and
 * setupNews read views through requireView(), so they are called from onViewCreated, once the view
 * exists.
 */
package nl.evbebex.controller.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.home.view.*
import nl.evbebex.BuildConfig
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.api.Router
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.home.malfunction.MalfunctionOverview
import nl.evbebex.controller.home.news.NewsDetail
import nl.evbebex.controller.home.news.NewsOverview
import nl.evbebex.controller.home.openingtimes.OpeningTimeOverview
import nl.evbebex.controller.home.reservation.ReservationDetail
import nl.evbebex.controller.home.reservation.ReservationScreen
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.navController
import nl.evbebex.view.CustomSlider
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.showSnackbar

/**
 * Fragment for R.layout.home; it keeps no fields and takes all its data from DataStorage when its
 * view is created.
 */
class Home : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (globalContext as Dashboard).setupHome()
        requireView().facility_home_list.layoutManager = LinearLayoutManager(globalContext, LinearLayoutManager.HORIZONTAL, false)
        requireView().facility_home_list.adapter = HomeFacilityAdapter()
        // With an empty animation list no adapter or layout manager is set; for example, 0
        // animations only makes placeholder_animation visible.
        if (DataStorage.homeResponse.animation.isNotEmpty()) {
            requireView().animation_home_list.layoutManager = LinearLayoutManager(globalContext, LinearLayoutManager.HORIZONTAL, false)
            requireView().animation_home_list.adapter = HomeAnimationAdapter()
        }
        else {
            requireView().placeholder_animation.visibility = View.VISIBLE
        }
        setupClickListeners()
        setupNews()
    }

    @Suppress("deprecation")
    private fun setupClickListeners() {
        // Build flavours differ in their shop link and second button
        if (BuildConfig.FLAVOR == "flavor_a") {
            requireView().order_sandwiches_btn.text = "${DataStorage.translations["home_order_food_btn"]}"
            requireView().order_sandwiches_btn.setOnClickListener {
                // apply calls launchUrl on the built CustomTabsIntent, opening the shop link in a
                // Custom Tab.
                CustomTabsIntent.Builder().build().apply {
                    launchUrl(globalContext, Uri.parse("https://www.shop-a.example/webshop"))
                }
            }

            requireView().snacks_order.text = "${DataStorage.translations["home_reservation_btn"]}"
            requireView().snacks_order.setOnClickListener {
                DialogHelper.showProgressDialog()
                // The callback gets null or a booking, giving three outcomes: an authorized
                // booking with a booking_nr opens ReservationDetail, an unauthorized one shows a
                // dialog whose negative button opens ReservationScreen, and null or an empty
                // booking_nr goes straight to ReservationScreen.
                Api.getBooking {
                    if (it != null && it.booking_nr != "" && it.authorized) {
                        DialogHelper.hideProgressDialog()
                        startActivity(Intent(globalContext, ReservationDetail::class.java))
                    } else if (it != null && it.booking_nr != "" && !it.authorized){
                        showOkDialog("${DataStorage.translations["reservatioon_not_confirmed_message"]}"
                        ) { _: DialogInterface?, _: Int ->
                            startActivity(Intent(globalContext, ReservationScreen::class.java))
                        }

                    } else {
                        startActivity(Intent(globalContext, ReservationScreen::class.java))
                    }
                }
            }
            // This flavour runs the reservation flow from snacks_order, so the separate
            // reservation button is hidden.
            requireView().reservation_btn.visibility = View.GONE
        } else {
            // The other flavour shows opening times on snacks_order, so the dedicated opening-time
            // button is hidden here.
            requireView().openingtime_btn.visibility = View.GONE
            requireView().order_sandwiches_btn.text = "${DataStorage.translations["home_order_food_btn"]}"
            requireView().order_sandwiches_btn.setOnClickListener {
                CustomTabsIntent.Builder().build().apply {
                    launchUrl(globalContext, Uri.parse("https://shop-b.example/"))
                }
            }

            requireView().snacks_order.text = "${DataStorage.translations["home_opening_time_btn"]}"
            requireView().snacks_order.setOnClickListener {
                startActivity(Intent(globalContext, OpeningTimeOverview::class.java))
            }
        }

        requireView().facility_name.setOnClickListener {
            navController.navigate(R.id.facilityOverview)
        }

        requireView().all_animations.setOnClickListener {
            navController.navigate(R.id.animationOverview)
        }

        // Same booking check as snacks_order in the first flavour; this listener is set in both
        // flavours, although the first flavour hides the button.
        requireView().reservation_btn.setOnClickListener {
            DialogHelper.showProgressDialog()
            Api.getBooking {
                if (it != null && it.booking_nr != "" && it.authorized) {
                    DialogHelper.hideProgressDialog()
                    startActivity(Intent(globalContext, ReservationDetail::class.java))
                } else if (it != null && it.booking_nr != "" && !it.authorized){
                    showOkDialog("${DataStorage.translations["reservatioon_not_confirmed_message"]}") { _: DialogInterface?, _: Int ->
                        startActivity(Intent(globalContext, ReservationScreen::class.java))
                    }
                } else {
                    startActivity(Intent(globalContext, ReservationScreen::class.java))
                }
            }
        }
        requireView().malfunction_btn.setOnClickListener {
            DialogHelper.showProgressDialog()
            // Only an authorized booking with a non-empty booking_nr opens MalfunctionOverview; an
            // unauthorized booking, a null result or an empty booking_nr all show the same info
            // snackbar.
            Api.getBooking {
                if (it != null && it.booking_nr != "" && it.authorized) {
                    DialogHelper.hideProgressDialog()
                    startActivity(Intent(globalContext, MalfunctionOverview::class.java))
                } else if (it != null && it.booking_nr != "" && !it.authorized){
                    showSnackbar("Zorg dat je eerst je boeking hebt gekoppeld", INFO)
                } else {
                    showSnackbar("Zorg dat je eerst je boeking hebt gekoppeld", INFO)
                }
            }
        }
        requireView().news_btn.setOnClickListener {
            startActivity(Intent(globalContext, NewsOverview::class.java))
        }
        requireView().openingtime_btn.setOnClickListener {
            startActivity(Intent(globalContext, OpeningTimeOverview::class.java))
        }
    }

    /**
     * Shows a cancelable dialog with title as its message; the caller's listener goes on the
     * negative button, labelled from the reservation_reconnect_dialog_btn translation, while the
     * Ok button only dismisses the dialog.
     */
    fun showOkDialog(title: String, onClickListener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(globalContext)
        builder.setMessage(title)
        builder.setCancelable(true)
        builder.setNegativeButton("${DataStorage.translations["reservation_reconnect_dialog_btn"]}", onClickListener)
        builder.setPositiveButton("Ok") { dialog, _ -> dialog.dismiss()}
        val alert = builder.create()
        alert.show()
    }

    /**
     * Adds one CustomSlider per item of DataStorage.homeResponse.news, in list order; with no news
     * items nothing is added to the slider.
     */
    private fun setupNews() {
        for (news in DataStorage.homeResponse.news) {
            CustomSlider(news).setOnSliderClickListener {
                // The clicked item is handed to NewsDetail as JSON under the extra key news, so
                // NewsDetail must parse the same type back.
                startActivity(Intent(globalContext, NewsDetail::class.java)
                    .putExtra("news", Gson().toJson(news)))
            }.apply {
                // Only the first overview image is used; items with an empty array make no image
                // call.
                if (news.overview_image.stringarray.isNotEmpty()) {
                    image(Router.getMediaUrl(news.overview_image.stringarray[0]))
                }
            }.also {
                requireView().news_slider.addSlider(it)
            }
        }
    }
}
