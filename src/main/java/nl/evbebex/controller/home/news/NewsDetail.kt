/*
 * Shows one news item passed in as JSON under the "news" extra, filling title, year-less date and
 * HTML body. It then picks an image layout by image count and shows a call-to-action button when a
 * label exists. Every image tap opens the full image list in full screen, and the button opens
 * cta_link in a Custom Tab.
 */
package nl.evbebex.controller.home.news

import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.browser.customtabs.CustomTabsIntent

import com.glide.slider.library.slidertypes.DefaultSliderView
import com.google.gson.Gson

import kotlinx.android.synthetic.main.news_detail.*

import nl.evbebex.R
import nl.evbebex.api.Router
import nl.evbebex.model.News
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen
import nl.alverex.wemalibrary.toReadableDateWithoutYear

class NewsDetail : ApplicationActivity() {

    lateinit var news : News

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_detail)
        setupToolbar(this.findViewById<View>(R.id.appbar).findViewById(R.id.toolbar))

        showBackButton()

        // A blank activity title keeps the toolbar empty, since the headline goes in news_title
        // instead.
        this.title = ""
        news = Gson().fromJson(intent.getStringExtra("news"), News::class.java)
        news_title.text = news.title.string
        date.text = news.publish_date_time.string.toReadableDateWithoutYear()
        description.text = news.dynamic_content.string.fromHtml()
        // LinkMovementMethod makes links in the HTML body tappable.
        description.movementMethod = LinkMovementMethod.getInstance()

        // With one image the plain ImageView is used; with several, the slider is made visible
        // with one slide per URL; with none, neither is filled.
        if(news.overview_image.stringarray.size == 1){
            single_img.loadImage(Router.getMediaUrl(news.overview_image.stringarray[0]))
            single_img.setOnClickListener {
                single_img.openFullScreen(news.overview_image.stringarray)
            }
        } else if(news.overview_image.stringarray.size > 1){
            multiple_img.visibility = View.VISIBLE
            for (i in news.overview_image.stringarray){
                multiple_img.addSlider(DefaultSliderView(globalContext)
                    .image(Router.getMediaUrl(i))
                    .setOnSliderClickListener {
                        multiple_img.openFullScreen(news.overview_image.stringarray)
                    })
            }
        }

        // The button stays hidden unless cta_label is non-empty, and cta_link is parsed only when
        // the button is tapped.
        if(news.cta_label.string != ""){
            cta_btn.visibility = View.VISIBLE
            cta_btn.text = news.cta_label.string
            cta_btn.setOnClickListener {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(globalContext, Uri.parse(news.cta_link.string))
            }
        }
    }
}
