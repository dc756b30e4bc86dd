/*
 * Mutable order form holding contact details, booking and accommodation strings, and the day,
 * month and year kept as separate strings. Its product list grows with id and quantity pairs,
 * which must be given when each pair is built.
 */
package nl.evbebex.model

class OrderModel {
    var firstname: String = ""
    var lastname: String = ""
    var email: String = ""
    var phone: String = ""
    var booking_no = ""
    var accomodation: String = ""

    var day: String = ""
    var month: String = ""
    var year: String = ""

    var product: MutableList<OrderProduct> = arrayListOf()


    class OrderProduct (var id: Int, var quantity: Int)
}
