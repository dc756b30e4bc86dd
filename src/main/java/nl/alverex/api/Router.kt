/*
 * Builds backend URLs from the iapp_url string resource, getting the media, push, security,
 * settings and info endpoints by replacing its "/api" part and appending the app_id or app_token
 * resource. Each getter reads resources through globalContext on every call, so that context must
 * be set before first use.
 */
package nl.alverex.api

import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext

object Router {

    private val uploadsUrl: String = "uploads/"
    val iappUrl: String get() = globalContext.getString(R.string.iapp_url)
    val url: String get() = iappUrl

    /**
     * String.replace removes every "/api" in the base URL, not only the last one.
     */
    fun getMediaUrl(image: String): String = iappUrl.replace("/api", "")+"/v3/apps/"+globalContext.getString(R.string.app_id)+"/media/"+ image
    fun getUploadUrl(): String = url.replace("/api", "")+"/media"
    val pushUrl: String get() = iappUrl.replace("/api", "/push")
    fun getThumbImageUrl(image: String): String = url.replace("/api", "")+"/v3/apps/"+globalContext.getString(R.string.app_id)+"/media/preview/"+ image
    val securityUrl: String get() = url.replace("/api", "/security")
    val settingUrl: String get() = url.replace("/api", "/settings")
    fun getInfoLink(module: String, action: String, id: String): String = url.replace("/api", "")+"/info/"+globalContext.getString(R.string.app_token)+"/"+module+"/"+action+"/"+id
}
