/*
 * Builds a multipart/form-data body by hand for Volley. Subclasses override getParams for text
 * fields and getByteData for files. getBody writes each of these as a part between boundary lines,
 * and the raw NetworkResponse goes to the listener unparsed.
 */
package nl.alverex.wemalibrary

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

import java.io.ByteArrayOutputStream

/**
 * Sends getParams() as form fields and getByteData() as file parts, multipart/form-data.
 */
open class MultipartRequest(
        method: Int,
        url: String,
        private val listener: Response.Listener<NetworkResponse>,
        errorListener: Response.ErrorListener = Response.ErrorListener { }
) : Request<NetworkResponse>(method, url, errorListener) {

    class DataPart(val fileName: String, val content: ByteArray, val type: String = "image/jpeg")

    // Set once per request, so getBodyContentType and getBody name the same boundary.
    private val boundary = "apiclient-" + System.currentTimeMillis()

    open fun getByteData(): MutableMap<String, DataPart>? = null

    override fun getBodyContentType(): String = "multipart/form-data;boundary=$boundary"

    override fun getBody(): ByteArray {
        val out = ByteArrayOutputStream()
        // Text fields are written first. Each is a boundary line, a disposition header, a blank
        // line, the value and CRLF. A null params map adds no parts.
        params?.forEach { (name, value) ->
            out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n".toByteArray())
            out.write(value.toByteArray())
            out.write("\r\n".toByteArray())
        }
        getByteData()?.forEach { (name, part) ->
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${part.fileName}\"\r\n" +
                    "Content-Type: ${part.type}\r\n\r\n").toByteArray())
            out.write(part.content)
            out.write("\r\n".toByteArray())
        }
        // The closing boundary ends with two extra dashes. For example, a request with one field
        // and one file has three boundary lines in all.
        out.write("--$boundary--\r\n".toByteArray())
        return out.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> =
            Response.success(response, HttpHeaderParser.parseCacheHeaders(response))

    override fun deliverResponse(response: NetworkResponse) = listener.onResponse(response)
}
