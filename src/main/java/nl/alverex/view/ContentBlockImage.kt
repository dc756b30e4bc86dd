/*
 * Inflates its image layout into itself on creation; setData then loads the block's first media
 * file, by Router's media URL, into that image.
 */
package nl.alverex.view

import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat

import nl.alverex.api.Router
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class ContentBlockImage : LinearLayoutCompat(globalContext) {

    init {
        View.inflate(globalContext, R.layout.content_block_image, this)
    }

    /**
     * Shows the first media file of the block.
     */
    fun setData(data: DefaultData) {
        // An empty stringarray loads nothing, and any further entries are ignored.
        data.stringarray.firstOrNull()?.let { findViewById<ImageView>(R.id.content_block_image).loadImage(Router.getMediaUrl(it)) }
    }
}
