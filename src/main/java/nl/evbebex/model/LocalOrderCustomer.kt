/*
 * Customer name, email, phone, booking and accomodation numbers as strings, all starting empty.
 */
package nl.evbebex.model

class LocalOrderCustomer {
    var first_name = ""
    var surname = ""
    var email = ""
    var phone = ""
    var booking_no = ""
    var accomodation_no= ""
}
