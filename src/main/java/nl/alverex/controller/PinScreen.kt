/*
 * Full-screen activity that collects a four-digit pin through PinLockView and hands each completed
 * entry to PinScreenListener, which decides whether the screen may finish. Callers customise it
 * after onCreate with the setup methods. Those reveal an optional title and a forgot-pin link, and
 * set the image and background colour. Back presses do nothing.
 */
package nl.alverex.controller

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.loadImage

open class PinScreen : ApplicationActivity() {
    /**
     * The listener keeps this activity and touches its views only in onComplete, which cannot fire
     * before setContentView has run.
     */
    private val mPinLockListener: PinLockListener = PinScreenListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.pin_screen)

        // Attaching the dots makes them fill as digits are typed.
        findViewById<PinLockView>(R.id.pin_lock_view).attachIndicatorDots(findViewById<IndicatorDots>(R.id.indicator_dots))
        findViewById<PinLockView>(R.id.pin_lock_view).setPinLockListener(mPinLockListener)
        // With length 4, onComplete fires as soon as the fourth digit is entered.
        findViewById<PinLockView>(R.id.pin_lock_view).pinLength = 4
        findViewById<PinLockView>(R.id.pin_lock_view).setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<IndicatorDots>(R.id.indicator_dots).setIndicatorType(IndicatorDots.IndicatorType.FILL_WITH_ANIMATION)
    }

    /**
     * This and the other setup methods look up views, so they only work after onCreate has set the
     * pin_screen layout; before that the lookup finds nothing and the call fails.
     */
    fun setupText(title: String){
        findViewById<TextView>(R.id.text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text).text = title
    }

    fun setupForgotListener(listener: View.OnClickListener){
        findViewById<TextView>(R.id.forgot).visibility = View.VISIBLE
        findViewById<TextView>(R.id.forgot).setOnClickListener(listener)
    }

    fun setupImage(drawable: Int){
        val imageView = findViewById<ImageView>(R.id.imageView)
        loadImage(imageView, drawable)
    }

    fun setupBackgroundColor(color: Int){
        findViewById<RelativeLayout>(R.id.background).setBackgroundColor(color)
    }

    // Back navigation is disabled; the screen only closes after a valid pin
    override fun onBackPressed() {
    }
}
