/*
 * Inflates the content_block_text layout into itself when constructed, then setData shows the
 * block's string as HTML in that layout's TextView.
 */
package nl.alverex.view

import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext

class ContentBlockText : LinearLayoutCompat(globalContext) {

    init {
        // Passing this as root attaches the inflated views as children, so findViewById in setData
        // can find them.
        View.inflate(globalContext, R.layout.content_block_text, this)
    }

    fun setData(data: DefaultData) {
        val textView = findViewById<TextView>(R.id.content_block_text)
        textView.text = Html.fromHtml(data.string)
    }
}
