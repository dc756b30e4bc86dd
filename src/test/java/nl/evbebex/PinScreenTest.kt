/*
 * Tests the PIN screen: setting its text, forgot listener, image and background colour, choosing a
 * first PIN through a confirmation dialog, and entering a stored PIN. type taps keypad keys by
 * their label. A matching PIN finishes the screen, while a wrong one shows a message and leaves
 * the screen open.
 */
package nl.evbebex

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import nl.alverex.controller.PinHelper
import nl.alverex.controller.PinScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PinScreenTest {

    /** Taps the digits on the screen's keypad. */
    private fun type(screen: PinScreen, pin: String) {
        val pad = screen.findViewById<ViewGroup>(R.id.pin_lock_view)
        // The keypad is rows of keys: each child of pin_lock_view is a ViewGroup of TextViews,
        // flattened into one list. Any other child type fails the cast.
        val keys = (0 until pad.childCount).flatMap { r -> (pad.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } } }
        // For each digit, the first key whose label is exactly that digit is tapped.
        pin.forEach { digit -> keys.first { it.text == "$digit" }.performClick() }
        settle(100)
    }

    @Test
    fun firstPinIsConfirmedAndStoredLaterTheSamePinCloses() {
        val first = Robolectric.buildActivity(PinScreen::class.java).setup().get()
        var forgot = false
        first.setupText("Kies een pincode")
        first.setupForgotListener { forgot = true }
        first.setupImage(R.drawable.logo)
        first.setupBackgroundColor(Color.BLACK)
        assertEquals(listOf("Kies een pincode", "Pincode vergeten?"),
            visibleTexts(first.window.decorView).filter { it.length > 1 })
        first.findViewById<View>(R.id.forgot).performClick()
        assertTrue(forgot)
        assertNotNull(first.findViewById<ImageView>(R.id.imageView).drawable)
        assertEquals(Color.BLACK, (first.findViewById<View>(R.id.background).background as ColorDrawable).color)

        type(first, "1234")
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        // With no stored PIN, four digits bring up a confirmation that repeats the PIN. The screen
        // stays open until the positive button is tapped.
        assertEquals("Weet je zeker dat je 1234 wilt invoeren als pincode?", shadowOf(confirm).message)
        assertFalse(first.isFinishing)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(100)
        assertEquals("1234", PinHelper.getPincode())
        assertTrue(first.isFinishing)

        // Once the PIN is stored, the same PIN finishes a new screen without any dialog button
        // being tapped.
        val later = Robolectric.buildActivity(PinScreen::class.java).setup().get()
        type(later, "1234")
        assertTrue(later.isFinishing)
    }

    @Test
    fun wrongPinShowsSnackbarAndClearsTheEntry() {
        val screen = Robolectric.buildActivity(PinScreen::class.java).setup().get()
        // The PIN is stored after the screen is created, and the back press does not finish the
        // screen, as the check after the wrong PIN shows.
        PinHelper.setPincode("1234")
        screen.onBackPressed()
        type(screen, "9999")
        assertTrue(visibleTexts(screen.window.decorView).contains("Geen geldige pincode"))
        assertFalse(screen.isFinishing)
        // Typed after the wrong entry, 1234 still succeeds, so the four wrong digits were cleared
        // rather than kept in front of it.
        type(screen, "1234")
        assertTrue(screen.isFinishing)
    }
}
