/*
 * Selectable payment option with display fields. Its issuer list of selectable banks is null by
 * default, not empty, so callers must handle null.
 */
package nl.evbebex.model

class PaymentMethod {
    var isChecked: Boolean = false
    var id: String = ""
    var method: String = ""
    var title: String = ""
    var issuer: List<Bank>? = null
    var icon: String = ""
    
    class Bank {
        var isChecked: Boolean = false
        var id: String = ""
        var title: String = ""
    }
}
