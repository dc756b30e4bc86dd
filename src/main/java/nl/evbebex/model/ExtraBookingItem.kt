/*
 * Names an extra by id with a count; defaults are empty id and 0.
 */
package nl.evbebex.model

class ExtraBookingItem(var extra_id : String = "", var quantity : Int = 0)
