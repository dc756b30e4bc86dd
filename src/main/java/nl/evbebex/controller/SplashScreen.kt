/*
 * Entry screen that applies the stored locale, registers the device and loads translations and
 * then home data before routing onward. Once both loads finish and 200 ms pass, it opens Dashboard
 * if the "initialized" flag is set, otherwise WelcomeScreen. Either way it finishes itself, so
 * back does not return here.
 */
package nl.evbebex.controller

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.LanguageHelper
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext

class SplashScreen : ApplicationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored language applies to the app's own strings from the start, not only once chosen
        LanguageHelper.setNewLocale(LanguageHelper.currentLanguage)
        setContentView(R.layout.splashscreen)

        // After registration, the device profile is replaced by one holding only the current
        // language. The API chain below is not nested in this callback, so the code does not wait
        // for registration.
        DeviceProfileHelper.registerDevice {
            val language = LanguageHelper.currentLanguage
            val profile = PushProfileForLanguage(language)
            DeviceProfileHelper.updateWholeProfileToken(profile) {}
        }

        // Load data for API
        Api.getTranslations {
            Api.getAllHome {
                // The home data is requested only from inside the translations callback, so both
                // are done before routing.
                Handler().postDelayed({
                    if(SharedPreferenceHelper.getPreferenceBoolean("initialized", false)){
                        val intent = Intent(globalContext, Dashboard::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(globalContext, WelcomeScreen::class.java)
                        startActivity(intent)
                        finish()
                    }
                }, 200)
            }
        }
    }

    class PushProfileForLanguage(var language: String = "")
}
