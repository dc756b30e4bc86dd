/*
 * Stores and reads app settings in one private SharedPreferences file, named from
 * R.string.app_pref_id. Most methods reach the file through getGlobalContext(). The overloads that
 * take a Context use the one they are given instead. Writes use apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
package nl.alverex.wemalibrary

import android.content.Context

object SharedPreferenceHelper {
    /**
     * Set when the object is first accessed, so getGlobalContext() must already work at that
     * point.
     */
    val PREF_APP = getGlobalContext().getString(R.string.app_pref_id)
    val SESSION_TOKEN = "SESSION_TOKEN"
    val DEVICE_TOKEN_ID = "DEVICE_TOKEN_ID"
    val PUSH_ENABLED = "PUSH_ENABLED"

    val LANG = "LANG"

    fun getLanguage(context: Context): String
    {
        // Falls back to "nl" when no language has been saved.
        return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getString(LANG, "nl")!!
    }

    fun setLanguage(langCode: String)
    {
        getGlobalContext().getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putString(LANG, langCode).apply()
    }

    fun savePreferenceInteger(key: String, value: Int) {
        getGlobalContext().getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    /**
     * All keys share one file, so reading a key that was saved under another type throws
     * ClassCastException.
     */
    fun getPreferenceInteger(key: String, defaultValue: Int): Int {
        return getGlobalContext().getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    fun savePreferenceString(key: String, value: String){
        getGlobalContext().getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun savePreferenceString(context: Context, key: String, value: String){
        context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getPreferenceString(key: String, defaultValue: String): String {
        return getGlobalContext().getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getString(key, defaultValue).toString()
    }

    fun getPreferenceString(context: Context, key: String, defaultValue: String): String? {
        return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getString(key, defaultValue)
    }

    fun savePreferenceBoolean(key: String, value: Boolean){
        getGlobalContext().getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    fun getPreferenceBoolean(key: String, defaultValue: Boolean): Boolean {
        return getGlobalContext().getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
    }
}
