/*
 * Shows the detail screen for one program item, rebuilt with Gson from the JSON string passed in
 * the launching intent under "animation". The title and description are filled from HTML-formatted
 * text. The date line takes one of two forms depending on whether a "date" extra was supplied. A
 * register button is shown only when the item has a registration link.
 */
package nl.evbebex.controller.animation

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import com.google.gson.Gson
import nl.evbebex.R
import nl.evbebex.model.AnimationProgram
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext

class AnimationDetail : ApplicationActivity() {
    lateinit var animation : AnimationProgram

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.animation_detail)
        setupToolbar(findViewById<Toolbar>(R.id.appbar))
        findViewById<View>(R.id.appbar).findViewById<ImageView>(R.id.toolbar_img).visibility = View.GONE
        showBackButton()

        // The whole rest of onCreate reads fields of this object, so it must be assigned before
        // any view is filled.
        animation = Gson().fromJson(intent.getStringExtra("animation"), AnimationProgram::class.java)

        findViewById<TextView>(R.id.news_title).text = animation.title.string.fromHtml()
        findViewById<TextView>(R.id.description).text = animation.description.string.fromHtml()
        // With a date extra such as "maandag" and a start of 10:00 the line reads "maandag om
        // 10:00". Without one it shows the start and end range, e.g. "Van 10:00 tot 11:00".
        if(intent.getStringExtra("date") != null){
            findViewById<TextView>(R.id.date).text = "${intent.getStringExtra("date")} om ${animation.start_time.string}"
        } else {
            findViewById<TextView>(R.id.date).text = "Van ${animation.start_time.string} tot ${animation.end_time.string}"
        }
        // Without a link this block is skipped and the button keeps its layout's own visibility
        // and label.
        if(animation.register_url != null){
            findViewById<Button>(R.id.cta_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.cta_btn).text = "Inschrijven"
            findViewById<Button>(R.id.cta_btn).setOnClickListener {
                try {
                    val builder = CustomTabsIntent.Builder()
                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(globalContext, Uri.parse(animation.register_url?.string))
                }catch (e : Exception){

                }
            }
        }


    }
}
