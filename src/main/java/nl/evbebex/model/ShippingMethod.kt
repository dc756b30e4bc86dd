/*
 * Selectable shipping option holding a checked flag plus a string id and title.
 */
package nl.evbebex.model

class ShippingMethod {
    var isChecked: Boolean = false
    var id: String = ""
    var title: String = ""
}
