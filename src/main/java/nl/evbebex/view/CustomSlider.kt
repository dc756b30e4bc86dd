/*
 * Provides one slider page for a News item: getView inflates the custom layout, fills the title
 * and a year-less publish date, and then passes the layout and its image view to the base slider's
 * bindEventAndShow.
 */
package nl.evbebex.view

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.glide.slider.library.slidertypes.BaseSliderView

import nl.evbebex.R
import nl.evbebex.model.News
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.toReadableDateWithoutYear

/**
 * news is a var and getView reads it on each call, so an item reassigned before the view is built
 * is the one shown.
 */
class CustomSlider(var news: News) : BaseSliderView(globalContext) {

    override fun getView(): View {
        val layout = LayoutInflater.from(context).inflate(R.layout.custom_slider_view, null)
        val target = layout.findViewById<AppCompatImageView>(R.id.image_slider)
        val title = layout.findViewById<TextView>(R.id.news_title)
        title.text = news.title.string
        val date = layout.findViewById<TextView>(R.id.date)
        date.text = news.publish_date_time.string.toReadableDateWithoutYear()

        // This runs after both texts are set, so the layout handed to the base class is already
        // filled.
        bindEventAndShow(layout, target)
        return layout
    }

    fun setupView(news: News) {

    }
}
