/*
 * Mutable holder for one day's label and selection flag, with a list of per-facility open flags
 * and time labels, all empty by default.
 */
package nl.evbebex.model

class OpeningTime {
    var isChecked: Boolean = false
    var day_label: String = ""
    var facility: List<Facility> = emptyList()
    class Facility {
        var is_open: Boolean = false
        var facility: String = ""
        var time_label: String = ""
    }
}
