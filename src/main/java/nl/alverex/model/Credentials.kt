/*
 * Holds a username and a password, both starting as empty text.
 */
package nl.alverex.model

class Credentials(var username: String = "", var password: String = "")
