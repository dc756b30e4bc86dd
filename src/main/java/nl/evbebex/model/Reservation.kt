/*
 * Mutable reservation record: booking number, arrival and departure strings, guests, license
 * plates, accommodation, three item lists, day counters and available parking spots. The data
 * field can nest another Reservation and is null by default.
 */
package nl.evbebex.model

class Reservation {
    /**
     * Starts true, unlike the other flags, so an unfilled instance reads as authorized.
     */
    var authorized: Boolean = true
    var guest_list_completed: Boolean = false
    var guest_list_link: String = ""

    var booking_nr: String = ""
    var date_of_arrival: String = ""
    var date_of_departure: String = ""

    var guests: String = ""
    var license_plates: List<String> = emptyList()
    var accomodation: String = ""

    var available_extra: List<ExtraItem> = emptyList()
    var invoice_item: List<ExtraItem> = emptyList()
    var chosen_item: List<ExtraBookingItem> = emptyList()

    var data: Reservation? = null

    var remainingDays: Int = 0
    var days_total: Int = 0

    var available_parking_spots: Int = 0

    var reservation_id: String = ""
}
