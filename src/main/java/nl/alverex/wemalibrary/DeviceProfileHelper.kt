/*
 * Wraps ApiHelper calls that manage this device's push profile. Each method hands its completion
 * handler to ApiHelper, except registerDevice when a device token is already stored.
 */
package nl.alverex.wemalibrary

import nl.alverex.api.ApiHelper
import nl.alverex.model.PushProfile

object DeviceProfileHelper {

    fun registerDevice(completionHandler: () -> Unit) {
        // An empty stored DEVICE_TOKEN_ID means the device is not yet registered; otherwise the
        // handler runs at once with no request.
        if (SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "") == "") {
            ApiHelper.registerDeviceProfile(completionHandler)
        } else {
            completionHandler.invoke()
        }
    }

    fun appendPushToken(push_token : String, completionHandler: () -> Unit) {
        ApiHelper.appendPushToken(push_token, completionHandler)
    }

    fun appendUserId(user_id : String, completionHandler: () -> Unit) {
        val pushProfile = PushProfile(user_id = user_id)
        ApiHelper.updateDeviceProfile(pushProfile, completionHandler)
    }

    fun reset(completionHandler: () -> Unit) {
        // Sends a PushProfile built with only its default values.
        val pushProfile = PushProfile()
        ApiHelper.updateDeviceProfile(pushProfile, completionHandler)
    }

    /**
     * Accepts Any, so the caller decides the whole profile's shape.
     */
    fun updateWholeProfileToken(pushProfile: Any, completionHandler: () -> Unit) {
        ApiHelper.updateDeviceProfile(pushProfile, completionHandler)
    }
}
