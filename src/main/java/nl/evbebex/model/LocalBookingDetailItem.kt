/*
 * One detail row: an Int icon, a String key and a CharSequence value, all required.
 */
package nl.evbebex.model

class LocalBookingDetailItem(var icon : Int, var key : String, var value : CharSequence)
