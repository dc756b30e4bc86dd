/*
 * Robolectric test of the full-screen image dialog opened through openFullScreen. One image shows
 * in single_img with the slider gone. Several images show as slides in the slider's pager. The
 * close button dismisses the dialog in both cases. The images come from the server, so the test
 * waits for each drawable to arrive.
 */
package nl.evbebex

import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.glide.slider.library.SliderLayout
import nl.alverex.controller.FullImageScreen
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.openFullScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FullImageTest {

    private fun open(images: List<String>): FullImageScreen {
        Backend.start()
        val screen = Robolectric.buildActivity(ApplicationActivity::class.java).setup().get()
        // Any view works here: openFullScreen does not use its receiver and shows the dialog over
        // globalContext, which the new activity set in onCreate.
        View(screen).openFullScreen(images)
        return ShadowDialog.getLatestDialog() as FullImageScreen
    }

    @Test
    fun oneImageZoomableSeveralInASliderAndClose() {
        val single = open(listOf("park.png"))
        assertTrue(single.isShowing)
        val zoomable = single.findViewById<ImageView>(R.id.single_img)
        waitFor("the image from the server") { zoomable.drawable != null }
        assertEquals(View.GONE, single.findViewById<View>(R.id.slider).visibility)
        single.findViewById<View>(R.id.close_btn).performClick()
        assertFalse(single.isShowing)

        val several = open(listOf("park.png", "zwembad.png", "sport.png"))
        val slider = several.findViewById<SliderLayout>(R.id.slider)
        assertEquals(View.VISIBLE, slider.visibility)
        // The pager is the slider's first child, and its adapter count must equal the number of
        // images.
        val pager = slider.getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // Only the pages the pager has built so far are checked.
        waitFor("the slides' images") { pager.childCount > 0 && (0 until pager.childCount).all { pager.getChildAt(it).findViewById<ImageView>(R.id.img).drawable != null } }
        several.findViewById<View>(R.id.close_btn).performClick()
        assertFalse(several.isShowing)
    }
}
