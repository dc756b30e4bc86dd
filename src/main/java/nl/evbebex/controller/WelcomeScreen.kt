/*
 * First-run screen that leads either to Dashboard or to a reservation. Tapping continue sets the
 * "initialized" flag, which SplashScreen checks so this screen is skipped on later launches.
 */
package nl.evbebex.controller

import android.content.Intent
import android.os.Bundle

import nl.evbebex.R
import nl.evbebex.controller.home.reservation.ReservationScreen
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext

class WelcomeScreen : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome_screen)

        findViewById<TranslatableTextView>(R.id.continue_btn).setOnClickListener {
            SharedPreferenceHelper.savePreferenceBoolean("initialized", true)

            // Finishing removes this screen from the back stack, so back from Dashboard does not
            // return here. The reservation button does not finish, so back from ReservationScreen
            // does.
            finish()
            startActivity(Intent(globalContext, Dashboard::class.java))
        }

        findViewById<TranslatableTextView>(R.id.reservation_btn).setOnClickListener {
            startActivity(Intent(globalContext, ReservationScreen::class.java))
        }
    }

}
