package nl.alverex.model

/**
 * Answer of the push calls: data._id is the id of the device's push profile.
 */
class PushResponse {
    var error: String? = null
    var data: Data? = null

    class Data {
        var _id = ""
    }
}
