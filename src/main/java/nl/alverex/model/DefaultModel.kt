/*
 * Base shape for Gson-parsed responses: an error string, a user id, a session token and a data
 * wrapper. Through a JSON round trip, getItems re-parses the items into any requested type. It
 * uses an empty JSON array when Gson has left items null.
 */
package nl.alverex.model

import com.google.gson.Gson

open class DefaultModel {
    inner class Data{
        var items: List<Any> = emptyList()
        fun <T> getItems(clazz: Class<T>): T =
                if(items!=null){
                    Gson().fromJson(Gson().toJson(items), clazz)}
                else {
                    Gson().fromJson("[]", clazz)
                }
    }
    inner class Error{
        var code: Int = 0
        var dev_message: String = ""
    }
    inner class DefaultUser{
        var _id = ""
    }

    var error: String? = null
    var user: DefaultUser? = null
    var app_session_token: String? = null
    var data = Data()
}
