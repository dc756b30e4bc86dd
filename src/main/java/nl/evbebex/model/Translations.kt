/*
 * Declares an empty type with no members, used by TranslationResponse.
 */
package nl.evbebex.model

class Translations
