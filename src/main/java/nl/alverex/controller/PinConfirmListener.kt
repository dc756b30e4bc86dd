package nl.alverex.controller

import android.content.DialogInterface

/**
 * The "Ja" button of the pin confirmation: stores the pin, then completes the entry with it.
 */
class PinConfirmListener(private val listener: PinScreenListener, private val pin: String) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        PinHelper.setPincode(pin)
        listener.onComplete(pin)
    }
}
