/*
 * Pairs a label with a filter string; both default to empty.
 */
package nl.evbebex.model

class Filter {
    var label = ""
    var filter = ""
}
