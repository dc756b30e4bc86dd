/*
 * Keeps the app's pin in shared preferences under one key, read through getPincode and replaced
 * through setPincode.
 */
package nl.alverex.controller

import nl.alverex.wemalibrary.SharedPreferenceHelper

object PinHelper {
    private const val PINCODE = "PINCODE"

    /**
     * "" while no pin is set.
     */
    fun getPincode(): String = SharedPreferenceHelper.getPreferenceString(PINCODE, "")

    fun setPincode(pin: String) = SharedPreferenceHelper.savePreferenceString(PINCODE, pin)
}
