/*
 * Pairs a date label with that day's program entries, both initially empty.
 */
package nl.evbebex.model

class Day {
    var date_label = ""
    var program = emptyList<AnimationProgram>()
}
