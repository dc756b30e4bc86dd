/*
 * Holds an id and payment methods, optionally nested again under data.
 */
package nl.evbebex.model

class PaymentMethodResponse {
    var id: String = ""
    var payment_methods: List<PaymentMethod> = emptyList()
    var data: PaymentMethodResponse? = null
}
