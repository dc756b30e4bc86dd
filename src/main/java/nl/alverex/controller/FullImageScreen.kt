/*
 * Shows one or more media images in a full-screen dialog. The names in the list are turned into
 * media URLs through Router. A single image loads into a zoomable view. Two or more become slides
 * in a SliderLayout that is hidden until then. An empty list shows only the close button.
 */
package nl.alverex.controller

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.BaseSliderView
import com.jsibbold.zoomage.ZoomageView
import nl.alverex.api.Router
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class FullImageScreen(context: Context, themeResId: Int, private val image: List<String>) : Dialog(context, themeResId) {
    var mScaleGestureDetector: ScaleGestureDetector? = null
    var mScaleFactor: Float = 1f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullscreen_image_screen)
        // The size check picks the layout: one name fills single_img, and a larger list makes the
        // slider visible.
        if(image.size==1) {
            val zoomable_image = findViewById<ZoomageView>(R.id.single_img)
            loadImage(zoomable_image, Router.getMediaUrl(image[0]))
        }
        else if(image.size>1){
            findViewById<SliderLayout>(R.id.slider).setVisibility(View.VISIBLE)
            for(img in image){
                // Each slide is built with globalContext rather than the dialog's context, and
                // slides are added in list order.
                findViewById<SliderLayout>(R.id.slider).addSlider(CustomImageSlider(globalContext).image(Router.getMediaUrl(img)))
            }
        }

        findViewById<ImageView>(R.id.close_btn).setOnClickListener{
            dismiss()
        }

    }
    /**
     * Returns true, so every touch that reaches the dialog counts as handled, whether or not a
     * scale detector is set.
     */
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        mScaleGestureDetector?.onTouchEvent(motionEvent)
        return true
    }
    /**
     * Each slide inflates the zoomable_imageview layout and passes its img view to the base
     * class's bindEventAndShow, so slides use that view in place of the slider's default one.
     */
    class CustomImageSlider(context: Context) : BaseSliderView(context) {
        override fun getView(): View {
            val inflate = globalContext.layoutInflater.inflate(R.layout.zoomable_imageview, null)
            bindEventAndShow(inflate, inflate.findViewById<View>(R.id.img) as AppCompatImageView)
            return inflate
        }
    }
}
