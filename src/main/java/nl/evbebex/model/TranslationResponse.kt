/*
 * Carries a non-null Translations instance and an optional nested copy under data.
 */
package nl.evbebex.model

class TranslationResponse {
    var translations: Translations = Translations()
    var data: TranslationResponse? = null
}
