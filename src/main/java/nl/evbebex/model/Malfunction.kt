/*
 * One malfunction record: ids, title, description, status and push_profile strings, all defaulting
 * to empty.
 */
package nl.evbebex.model

class Malfunction {
    var _id = ""
    var reservation_id = ""
    var description = ""
    var title = ""
    var status = ""
    var task_id = ""
    var push_profile = ""
}
