/*
 * Wraps the app's backend POST calls: each method builds a form-parameter map, adds an X-App-Token
 * header and an X-App-Session-Token header, and queues a GsonRequest on the shared volleyHelper,
 * whose success listener gets the JSON parsed into the given model and runs the caller's handler.
 * The push-profile calls, login and forgotPassword send the default session string from resources.
 * Logout, the regular and custom calls and the setting call send the stored SESSION_TOKEN, or that
 * default when none is stored. Call registerDeviceProfile first, because appendPushToken and
 * updateDeviceProfile read the DEVICE_TOKEN_ID it saves. Call login before the session-bound
 * calls, because they read the SESSION_TOKEN it stores.
 */
package nl.alverex.api

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson

import java.lang.reflect.Type

import nl.alverex.model.DefaultModel
import nl.alverex.model.PlayStoreStatus
import nl.alverex.model.PushResponse
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.GsonRequest
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.VolleyHelper
import nl.alverex.wemalibrary.encryptPassword
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.showSnackbar

/**
 * Functions that handle the network calls
 */
object ApiHelper {
	/**
	 * Shared queue wrapper used by every method. Because it is a var, another VolleyHelper can be
	 * assigned, and later calls read whichever instance is set when they run.
	 */
	var volleyHelper: VolleyHelper = VolleyHelper()

	/**
	 * The handler takes no result and runs after any parsed response. When data is null, no
	 * profile id is saved, and later push calls fall back to an empty id.
	 */
	fun registerDeviceProfile(completionHandler: () -> Unit) {
		// Set parameters
		val params = HashMap<String, String>()
		params["action"] = "registerPushProfile"
		// Send request
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.pushUrl, PushResponse::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to globalContext.getString(R.string.default_session)), Response.Listener<PushResponse> { response ->
			// Every push, reservation and task call reads the profile id from here.
			response.data?.let { SharedPreferenceHelper.savePreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, it._id) }
			// This runs after the id is saved, so the handler can call appendPushToken or
			// updateDeviceProfile right away.
			completionHandler()
		}))
	}

	fun appendPushToken(pushwooshId : String, completionHandler: () -> Unit) {
		val params = HashMap<String, String>()
		params["action"] = "appendPushToken"
		// Reads the id saved by registerDeviceProfile, or sends an empty string if none has been
		// saved yet.
		params["push_profile_id"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "")
		params["push_token"] = pushwooshId
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.pushUrl, PushResponse::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to globalContext.getString(R.string.default_session)), Response.Listener<PushResponse> { completionHandler() }))
	}

	fun updateDeviceProfile(pushProfile: Any, completionHandler: () -> Unit) {
		// Set parameters
		val params = HashMap<String, String>()
		params["action"] = "updatePushProfile"
		params["push_profile_id"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "")
		// The whole profile object is serialized by a new Gson instance into one JSON string form
		// field, so any object type can be passed.
		val json = Gson().toJson(pushProfile)
		params["push_profile"] = json
		// Send request
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.pushUrl, PushResponse::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to globalContext.getString(R.string.default_session)), Response.Listener<PushResponse> { completionHandler() }))
	}

	/**
	 * The handler receives a session token string rather than the parsed model.
	 */
	fun login(mail: String, password: String, module: String, completionHandler: (session_token: String) -> Unit ) {
		// Set parameters
		val params = HashMap<String, String>()
		params["module"] = module
		params["action"] = "login"
		params["user_name"] = mail
		// Encrypt password
		params["user_pass"] = encryptPassword(password)
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.securityUrl, DefaultModel::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
				Response.Listener<DefaultModel> { response ->
					// The session token is kept for logout and the regular and custom calls. The
					// caller gets the token stored in preferences, or an empty string when none is stored.
					response.app_session_token?.let { SharedPreferenceHelper.savePreferenceString(SharedPreferenceHelper.SESSION_TOKEN, it) }
					// Because the token is read back from preferences, a response without a token
					// still hands the caller a token from an earlier login if one is stored.
					completionHandler(SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, ""))
				}
		))
	}

	fun logout(module: String, completionHandler: () -> Unit) {
		// Set parameters
		val params = HashMap<String, String>()
		params["module"] = module
		params["action"] = "logout"
		// The stored session token is sent, but this method does not remove it from preferences.
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.securityUrl, DefaultModel::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session))), Response.Listener<DefaultModel> { completionHandler() }))
	}

	fun forgotPassword(mail: String, module: String, completionHandler: () -> Unit) {
		// Set parameters
		val params = HashMap<String, String>()
		params["module"] = module
		params["action"] = "app_password_reset"
		params["user_name"] = mail
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.securityUrl, DefaultModel::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to globalContext.getString(R.string.default_session)), Response.Listener<DefaultModel> { completionHandler() }))
	}

	/**
	 * The params are sent unchanged, so the caller must supply the action and any other fields the
	 * server expects.
	 */
	fun doRegularCall(params: HashMap<String, String>, completionHandler: (response: DefaultModel?) -> Unit) {
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.url, DefaultModel::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session))),
				Response.Listener { response: DefaultModel? ->
					response?.let {
						// The handler runs only when the parsed model has no error. Otherwise the
						// error text is shown as an INFO snackbar and the handler is not called. A
						// null response triggers neither.
						if (it.error == null) {
							completionHandler(response)
						}
						else {
							showSnackbar(it.error!!, INFO)
						}
					}
					// The progress dialog is hidden after every parsed response, whether it
					// succeeded, carried an error or was null.
					DialogHelper.hideProgressDialog()
				}
		))
	}

	/**
	 * clazz is a reflection Type, so parameterized types can be parsed too. The handler receives
	 * Any and must cast it to the expected model.
	 */
	fun doCustomCall(params: HashMap<String, String>, clazz: Type, completionHandler: (response: Any) -> Unit) {
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.url, clazz, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session))),
				Response.Listener<Any> { response ->
					completionHandler(response)
					// The handler runs before the dialog is hidden, so a progress dialog that the
					// handler opens would be closed here.
					DialogHelper.hideProgressDialog()
				}
		))
	}

	/**
	 * Asks the settings endpoint for the play_store_version setting object and passes the parsed
	 * PlayStoreStatus to the handler, then hides the progress dialog.
	 */
	fun checkPlaystoreVersion(completionHandler: (response: PlayStoreStatus)->Unit){
		// Set parameters
		val params = HashMap<String, String>()
		params["action"] = "getSettingObject"
		params["settingKey"] = "play_store_version"
		// Send request
		volleyHelper.addToRequestQueue(GsonRequest(Request.Method.POST, Router.settingUrl, PlayStoreStatus::class.java, params, hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),  "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session))),
				Response.Listener<PlayStoreStatus> { response ->
					completionHandler(response)
					DialogHelper.hideProgressDialog()
				}
		))
	}
}
