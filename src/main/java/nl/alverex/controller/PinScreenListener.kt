/*
 * Acts on a completed pin for PinScreen. If PinHelper.getPincode() returns an empty string, it
 * asks for confirmation before the entry is used as the new pin. If a pin is stored, a match
 * finishes the screen. A mismatch shows a snackbar and clears the entry for another try.
 */
package nl.alverex.controller

import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.showSnackbar

class PinScreenListener(private val pinScreen: PinScreen) : PinLockListener {

    override fun onComplete(pin: String) {
        if(PinHelper.getPincode()=="") {
            DialogHelper.showAlertDialog("Weet je zeker dat je $pin wilt invoeren als pincode?", PinConfirmListener(this, pin), null)
        }
        else {
            if(PinHelper.getPincode()==pin)
                pinScreen.finish()
            else {
                showSnackbar("Geen geldige pincode", INFO)
                pinScreen.findViewById<PinLockView>(R.id.pin_lock_view).resetPinLockView()
            }
        }
    }

    override fun onEmpty() {
    }

    override fun onPinChange(pinLength: Int, intermediatePin: String) {
    }

}
