/*
 * Shows the outcome of the checkout. The layout's own content serves as the success screen. When
 * the "success" extra is false or missing, the title, description and image are replaced with
 * failure versions, and the texts come from DataStorage.translations. The finish button only
 * closes this activity.
 */
package nl.evbebex.controller.home.order.basket.order

import android.os.Bundle
import android.widget.ImageView

import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.loadImage

class FinalOrderScreen  : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_final_screen)

        // Failure screen
        if(!intent.getBooleanExtra("success", false)){
            findViewById<TranslatableTextView>(R.id.textView).text = DataStorage.translations["order_checkout_failure_title"].toString()
            findViewById<TranslatableTextView>(R.id.textView3).text = DataStorage.translations["order_checkout_failure_description"].toString()
            findViewById<ImageView>(R.id.imageView7).loadImage(R.drawable.failure)
        }

        // Finish button
        findViewById<TranslatableTextView>(R.id.finish_btn).setOnClickListener {
            finish()
        }
    }

}
