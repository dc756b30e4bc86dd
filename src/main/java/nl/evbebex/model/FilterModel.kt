/*
 * A key and value pair of strings, both empty until assigned.
 */
package nl.evbebex.model

class FilterModel {
    var key = ""
    var value = ""
}
