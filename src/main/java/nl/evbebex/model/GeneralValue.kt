/*
 * Maps String keys to String translations, optionally wrapped in a nested same-type data field;
 * both start null.
 */
package nl.evbebex.model

class GeneralValue {
    var data : GeneralValue? = null
    var translations : HashMap<String, String>? = null
}
