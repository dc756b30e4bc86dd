/*
 * Shows a content block's text as a title. The view inflates its layout into itself once, and
 * setData then sets the title to the block's string.
 */
package nl.alverex.view

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext

/**
 * Has no-argument constructor so DynamicContentAdapter can create it by reflection.
 */
class ContentBlockTitle : LinearLayoutCompat(globalContext) {

    init {
        View.inflate(globalContext, R.layout.content_block_title, this)
    }

    fun setData(data: DefaultData) {
        findViewById<TextView>(R.id.content_block_title).text = data.string
    }
}
