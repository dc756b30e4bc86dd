/*
 * Saves the user's language code in shared preferences and applies it as the locale of the app
 * resources. setNewLocale must save first and then update, because updateResources does not take
 * the language as a parameter but reads it back through currentLanguage.
 */
package nl.evbebex.helper

import android.os.Build

import java.util.Locale

import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext

object LanguageHelper {

    val SELECTED_LANGUAGE:String = "NEW_CURRENT_USER_LANGUAGE"

    /**
     * Setting new locale
     */
    fun setNewLocale(language: String){
        setNewLanguage(language)
        updateResources()
    }

    /**
     * Getting current language
     */
    val currentLanguage: String get() = SharedPreferenceHelper.getLanguage(globalContext)

    /**
     * Setting up new language in the shared preferences
     */
    fun setNewLanguage(language: String) {
        SharedPreferenceHelper.setLanguage(language)
    }

    /**
     * Update resources with the new configuration/language
     */
    @Suppress("DEPRECATION")
    private fun updateResources(){
        // An empty stored code skips the update and leaves the current locale as it is.
        if (currentLanguage != "") {
            val locale = Locale(currentLanguage)
            val res = globalContext.resources
            val dm = res.displayMetrics
            val conf = res.configuration

            // setLocale exists only from API 17, so older versions assign the deprecated locale
            // field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(locale)
            } else {
                conf.locale = locale
            }

            res.updateConfiguration(conf, dm)
            // The activity behind globalContext is told of the new configuration only after the
            // resources already use it.
            globalContext.onConfigurationChanged(conf)
        }
    }

    // Language Codes
    var LANG_NL = "nl"
    var LANG_EN = "en"
    var LANG_DE = "de"
}
