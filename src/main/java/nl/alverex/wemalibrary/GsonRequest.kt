/*
 * A Volley request that decodes the response body into the given Type with Gson and passes the
 * result to the listener. Parsing runs in parseNetworkResponse, and Volley later delivers its
 * success through deliverResponse. Decoding, encoding and memory failures become a ParseError for
 * the error listener. Headers and form params are returned as given, and the body is declared
 * form-urlencoded.
 */
package nl.alverex.wemalibrary

import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.UnsupportedEncodingException
import java.lang.reflect.Type

/**
 * A request for retrieving a T type object
 * from the response body of a JSON response.
 */
class GsonRequest<T>(
        method: Int,
        url: String,
        private val clazz: Type,
        private val params: Map<String, String>?,
        var givenHeaders: Map<String, String>? = null,
        private val listener: Response.Listener<T>,
        errorListener: Response.ErrorListener = Response.ErrorListener { }
) : Request<T>(method, url, errorListener) {
    private val gson = Gson()

    private val params_ = HashMap<String, Any>()

    init {
        // Allows 30,000,000 ms per attempt with zero retries, so each request is sent only once.
        retryPolicy = DefaultRetryPolicy(
                30000000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> = givenHeaders ?: HashMap()

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String>? = params

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        try {
            // Kotlin's String(ByteArray) decodes as UTF-8, whatever charset the response headers
            // name.
            val json = String(response.data)
            Log.e("parseNetworkResponse", json)
            // The cache entry built from the response headers lets Volley cache the parsed result.
            return Response.success(
                gson.fromJson(json, clazz),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            return Response.error(ParseError(e))
        } catch (e: OutOfMemoryError) {
            return Response.error(ParseError(e))
        }

    }

    override fun getBodyContentType(): String = "application/x-www-form-urlencoded; charset=UTF-8"

}
