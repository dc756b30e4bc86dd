/*
 * Pairs a label with a url, both starting as empty strings.
 */
package nl.alverex.model

class ExternalLink(var label: String = "", var url: String = "")
