/*
 * Shows the detail screen for one facility, which arrives as a JSON string in the launching
 * intent. onCreate decodes that string into the facility field, sets up the toolbar and then calls
 * setupDetail. setupDetail fills the menu button, the two image areas, the HTML texts and the
 * call-to-action button from that field. Every click handler reads facility again when it is
 * tapped.
 */
package nl.evbebex.controller.facility

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent

import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.DefaultSliderView
import com.google.gson.Gson

import nl.evbebex.R
import nl.evbebex.api.Router
import nl.evbebex.controller.WebViewScreen
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.Facility
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen

class FacilityDetail : ApplicationActivity() {
    /**
     * Set once in onCreate and read by setupDetail and all its click handlers, so reading it
     * before onCreate decodes it throws.
     */
    lateinit var facility: Facility

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.facility_detail)

        // Rebuilds the facility from the JSON that FacilityDetailedAdapter stores under the same
        // "facility" key, so both sides must keep that key and the Gson form in step.
        facility = Gson().fromJson(intent.getStringExtra("facility"), Facility::class.java)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setupToolbar(toolbar)
        this.showBackButton()
        this.title = ""
        setupDetail()
    }

    private fun setupDetail() {
        if (facility.menu.isNotEmpty()) {
            findViewById<Button>(R.id.menu_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.menu_btn).text = DataStorage.translations["facility_menu_btn"].toString()
            findViewById<Button>(R.id.menu_btn).setOnClickListener {
                // A single menu entry opens at once, while two or more first show a choice by
                // title. Either way only the first attachment of the chosen entry is opened, and
                // an entry with no attachment does nothing.
                if (facility.menu.size == 1) {
                    if (facility.menu[0].attachment.stringarray.isNotEmpty())
                        // isPdf is true when the attachment path contains ".pdf" anywhere; for
                        // "files/menu.pdf" it is true.
                        globalContext.startActivity(
                                Intent(globalContext, WebViewScreen::class.java)
                                .putExtra("url", Router.getMediaUrl(facility.menu[0].attachment.stringarray[0]))
                                .putExtra("isPdf", facility.menu[0].attachment.stringarray[0].contains(".pdf"))
                        )
                } else {
                    // The dialog lists titles in menu order, so the index i it reports maps
                    // straight back to facility.menu[i].
                    DialogHelper.showChoiceDialog(facility.menu.map { it.title.string }.toMutableList(), DialogInterface.OnClickListener { _, i ->
                        if (facility.menu[i].attachment.stringarray.isNotEmpty())
                            globalContext.startActivity(
                                    Intent(globalContext, WebViewScreen::class.java)
                                    .putExtra("url", Router.getMediaUrl(facility.menu[i].attachment.stringarray[0]))
                                    .putExtra("isPdf", facility.menu[i].attachment.stringarray[0].contains(".pdf"))
                            )
                    })
                }
            }
        }
        if (facility.overview_image.stringarray.isNotEmpty()) {
            // With exactly one overview image the plain ImageView is shown and the slider hidden,
            // and with two or more it is the other way round. A tap opens the whole image list
            // full screen, not only the tapped image.
            if (facility.overview_image.stringarray.size == 1) {
                findViewById<ImageView>(R.id.single_img).visibility = View.VISIBLE
                findViewById<SliderLayout>(R.id.multiple_img).visibility = View.GONE
                findViewById<ImageView>(R.id.single_img).loadImage(Router.getMediaUrl(facility.overview_image.stringarray[0]))
                findViewById<ImageView>(R.id.single_img).setOnClickListener {
                    findViewById<ImageView>(R.id.single_img).openFullScreen(facility.overview_image.stringarray)
                }
            } else {
                findViewById<ImageView>(R.id.single_img).visibility = View.GONE
                findViewById<SliderLayout>(R.id.multiple_img).visibility = View.VISIBLE
                facility.overview_image.stringarray.forEach {
                    findViewById<SliderLayout>(R.id.multiple_img).addSlider(
                            DefaultSliderView(globalContext)
                                    .image(Router.getMediaUrl(it))
                    )
                }
                findViewById<SliderLayout>(R.id.multiple_img).setOnClickListener {
                    findViewById<SliderLayout>(R.id.multiple_img).openFullScreen(facility.overview_image.stringarray)
                }
            }
        }
        if (facility.between_image.stringarray.isNotEmpty()) {
            // Same one-versus-many choice as the overview images, applied to the second pair of
            // views.
            if (facility.between_image.stringarray.size == 1) {
                findViewById<ImageView>(R.id.single_img_between).visibility = View.VISIBLE
                findViewById<SliderLayout>(R.id.sliderLayout).visibility = View.GONE
                findViewById<ImageView>(R.id.single_img_between).loadImage(Router.getMediaUrl(facility.between_image.stringarray[0]))
                findViewById<ImageView>(R.id.single_img_between).setOnClickListener {
                    findViewById<ImageView>(R.id.single_img).openFullScreen(facility.between_image.stringarray)
                }
            } else {
                // In this branch the slider's visibility is left as the layout sets it, and taps
                // are handled per slide rather than on the whole slider.
                facility.between_image.stringarray.forEach {
                    findViewById<SliderLayout>(R.id.sliderLayout).addSlider(
                            DefaultSliderView(globalContext)
                                    .image(Router.getMediaUrl(it))
                                    .setOnSliderClickListener {
                                        findViewById<ImageView>(R.id.single_img).openFullScreen(facility.between_image.stringarray)
                                    }
                    )
                }
            }
        }
        findViewById<TextView>(R.id.facility_name).text = facility.title.string
        findViewById<TextView>(R.id.intro).text = facility.intro.string.fromHtml()
        findViewById<TextView>(R.id.description).text = facility.description.string.fromHtml()
        // Without LinkMovementMethod the links in the HTML-converted text would be drawn but would
        // not react to taps.
        findViewById<TextView>(R.id.description).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.intro).movementMethod = LinkMovementMethod.getInstance()
        // The CTA button is shown only when its label has text, and a tap opens cta_link in a
        // Custom Tab built with default settings.
        if (facility.cta_label.string != "") {
            findViewById<Button>(R.id.cta_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.cta_btn).text = facility.cta_label.string
            findViewById<Button>(R.id.cta_btn).setOnClickListener {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.launchUrl(globalContext, Uri.parse(facility.cta_link.string))
            }
        }
    }
}
