/*
 * Holds id and payment_url, and optionally a nested instance of the same type in data.
 */
package nl.evbebex.model

class FinalPaymentResponse {
    var id = 0
    var data : FinalPaymentResponse? = null
    var payment_url = ""
}
