/*
 * Sends form-encoded POST requests through Volley and gives the caller the response body parsed as
 * JSON. Each VolleyHelper keeps its own request queue, which is created the first time
 * requestQueue is used. Every request gets a tag so it can later be dropped with
 * cancelPendingRequests.
 */
package nl.alverex.wemalibrary

import android.text.TextUtils
import android.util.Log

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class VolleyHelper {

    val TAG = VolleyHelper::class.java.simpleName

    private var queue: RequestQueue? = null

    val requestQueue: RequestQueue

        get() {
            if (queue == null) {
                // Built once from getGlobalContext() and reused for this instance's later
                // requests.
                queue = Volley.newRequestQueue(getGlobalContext())
            }
            return queue!!
        }

    fun post(path: String, params: HashMap<String, String>, completionHandler: (JSONObject?) -> Unit) {
        val stringRequst = object : StringRequest(Request.Method.POST, path, Response.Listener { s -> Log.d(TAG, "/post request OK! Response: $s")}
                , Response.ErrorListener { e ->
            VolleyLog.e(TAG, "/post request fail! Error: ${e.message}")
            completionHandler(null)
        }) {
            // form parameters sent with the POST body
            override fun getParams(): MutableMap<String, String> = params

            override fun deliverResponse(response: String?) {
                super.deliverResponse(response)
                // Runs after super has passed the body to the logging listener. A body that is not
                // valid JSON, such as "OK", yields null, the same value the error listener passes
                // on failure.
                completionHandler(try { JSONObject(response) } catch (e: JSONException) { null })
            }
        }

        addToRequestQueue(stringRequst, TAG)
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        // set the default tag if tag is empty
        request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        this.requestQueue.add(request)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        this.requestQueue.add(request)
    }

    /**
     * Cancels every queued request that carries this tag. Requests added without a tag carry TAG.
     */
    fun cancelPendingRequests(tag: Any) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag)
        }
    }
}
