/*
 * Holds an id and shipping methods, optionally nested again under data.
 */
package nl.evbebex.model

class ShippingMethodResponse {
    var id: String = ""
    var shipping_methods: List<ShippingMethod> = emptyList()
    var data: ShippingMethodResponse? = null
}
