/*
 * Derives endpoint URLs from the iapp_url string resource by text replacement, rereading it on
 * each access.
 */
package nl.evbebex.api

import nl.evbebex.R
import nl.alverex.wemalibrary.globalContext

object Router {
    fun getMediaUrl(image: String): String {
        // Drops "/api" from the base URL, then appends the app id and image name.
        return url.replace("/api", "") + "/v3/apps/" + globalContext.getString(R.string.app_id) + "/media/" + image
    }

    val uploadUrl: String
        get() = globalContext.getString(R.string.iapp_url).replace("api", "media")
    val pushUrl: String
        get() = url.replace("/api", "/push")
    val loginUrl: String
        get() = globalContext.getString(R.string.iapp_url).replace("api", "security")
    val url: String
        get() = globalContext.getString(R.string.iapp_url)
}
