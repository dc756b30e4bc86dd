package nl.alverex.view

import android.view.View
import android.widget.ImageView

import com.glide.slider.library.slidertypes.BaseSliderView

import nl.alverex.wemalibrary.globalContext

/**
 * A slide showing just its image, e.g. a picked photo file.
 */
class CustomSlider : BaseSliderView(globalContext) {

    override fun getView(): View {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        bindEventAndShow(image, image)
        return image
    }
}
