/*
 * Option state for an extra: text fields, a checked flag, quantity starting at 1 and maximum at 0.
 */
package nl.evbebex.model

class ExtraItem {
    var description: String? = null
    var quantity_required = false
    var quantity = 1
    var checked = false
    var title = ""
    var external_id = ""
    var price = ""
    var maximum_quantity = 0
}
