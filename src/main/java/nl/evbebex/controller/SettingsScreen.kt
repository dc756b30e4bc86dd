/*
 * Shows the settings page with two rows, app language and push notifications, each opening a
 * dialog when tapped. Choosing a language sets the new locale through LanguageHelper, empties the
 * cached content lists in DataStorage and relaunches the app's launch intent so every screen
 * reloads in that language. The push row asks a yes/no question through showTranslatedAlertDialog.
 * The answer is stored under SharedPreferenceHelper.PUSH_ENABLED, changes the Firebase
 * subscription to the "all" topic and sets the label that onCreate also reads from that preference
 * when the screen opens.
 */
package nl.evbebex.controller

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging

import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.LanguageHelper
import nl.evbebex.helper.setupTitle
import nl.evbebex.view.TranslatableTextView
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class SettingsScreen: ApplicationActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_screen)

        setupToolbar(findViewById(R.id.toolbar))
        showBackButton()

        setupTitle(DataStorage.translations["home_settings_btn"].toString())

        findViewById<ConstraintLayout>(R.id.select_language).setOnClickListener {
            // Positions 0, 1 and 2 are Dutch, German and English, and the which values handled in
            // the listener below must follow this same order.
            val options = arrayOf(getString(R.string.netherlands), getString(R.string.german), getString(R.string.english))
            DialogHelper.showChoiceDialog(options.toMutableList(), DialogInterface.OnClickListener { dialog, which ->
                when(which){
                    // Any other which leaves the locale unchanged, but the lists below are still
                    // cleared and the app is still restarted.
                    0 -> LanguageHelper.setNewLocale(LanguageHelper.LANG_NL)
                    1 -> LanguageHelper.setNewLocale(LanguageHelper.LANG_DE)
                    2 -> LanguageHelper.setNewLocale(LanguageHelper.LANG_EN)
                }
                // The cached lists are in the old language: emptied, each screen fetches them again
                DataStorage.tvItems = listOf()
                DataStorage.openingTimes = listOf()
                DataStorage.facilities = listOf()
                DataStorage.allFacilities = listOf()
                DataStorage.animationProgram = listOf()

                // Restart the app so the new locale is applied everywhere
                val intent = globalContext.packageManager.getLaunchIntentForPackage(globalContext.packageName)?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Both flags go on the app's own launch intent, so the app starts again from its
                // entry activity with the earlier activities cleared.
                startActivity(intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            })
        }

        findViewById<ConstraintLayout>(R.id.push_settings).setOnClickListener {
            // The positive button (yes) turns push off and the negative button (no) turns it on.
            // The label follows the same mapping as the startup check below, so it reads "yes"
            // while push is disabled.
            showTranslatedAlertDialog(DataStorage.translations["setting_push_notifications_question"].toString(),
                DialogInterface.OnClickListener { dialog, which ->
                    findViewById<TextView>(R.id.push_value).setText(R.string.yes)
                    // Storing false here makes onCreate show "yes" the next time the screen opens.
                    SharedPreferenceHelper.savePreferenceBoolean(SharedPreferenceHelper.PUSH_ENABLED, false)
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("all")
                }
                , DialogInterface.OnClickListener { dialog, which ->
                    findViewById<TextView>(R.id.push_value).setText(R.string.no)
                    FirebaseMessaging.getInstance().subscribeToTopic("all")

                    // The token is fetched asynchronously, so PUSH_ENABLED is saved as true below
                    // before the token is known, and the token is appended later in onComplete.
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                            override fun onComplete(task: Task<InstanceIdResult>) {
                                // A failed fetch (e.g. offline) gives no token, and nothing is appended.
                                var token: String? = if (task.isSuccessful) task.result?.token else null

                                // The callback for appending the token is empty, so nothing acts
                                // on the result of registering the token.
                                if (token != null) DeviceProfileHelper.appendPushToken(token) {

                                }
                            }
                        })

                    SharedPreferenceHelper.savePreferenceBoolean(SharedPreferenceHelper.PUSH_ENABLED, true)
                })
        }

        // These row labels come from the fetched translations, while the yes/no value labels use
        // string resources.
        findViewById<TranslatableTextView>(R.id.textView9).setText(DataStorage.translations["setting_language_select"].toString())
        findViewById<TranslatableTextView>(R.id.textView10).setText(DataStorage.translations["setting_push_notifications"].toString())

        // The default is true: with nothing stored yet, push counts as enabled and the label reads
        // "no".
        if(SharedPreferenceHelper.getPreferenceBoolean(SharedPreferenceHelper.PUSH_ENABLED, true)){
            findViewById<TextView>(R.id.push_value).setText(R.string.no)
        } else {
            findViewById<TextView>(R.id.push_value).setText(R.string.yes)
        }

        // Any language other than these three leaves the flag image set by the layout.
        val currentLanguage = LanguageHelper.currentLanguage
        if(currentLanguage == LanguageHelper.LANG_NL)
            findViewById<ImageView>(R.id.flag_icon).loadImage(R.drawable.flag_nl)
        else if(currentLanguage == LanguageHelper.LANG_DE)
            findViewById<ImageView>(R.id.flag_icon).loadImage(R.drawable.flag_de)
        else if(currentLanguage == LanguageHelper.LANG_EN)
            findViewById<ImageView>(R.id.flag_icon).loadImage(R.drawable.flag_en)
    }

    /**
     * Builds the yes/no dialog on globalContext with title as its message. Because it is
     * cancelable, dismissing it with back or an outside tap calls neither listener, so nothing is
     * stored.
     */
    fun showTranslatedAlertDialog(title: String, onClickListener: DialogInterface.OnClickListener, onCancelClickListener: DialogInterface.OnClickListener){
        val builder = AlertDialog.Builder(globalContext)
        builder.setMessage(title)
        builder.setCancelable(true)
        builder.setPositiveButton(getString(R.string.yes), onClickListener)
        builder.setNegativeButton(getString(R.string.no), onCancelClickListener)

        val alert: AlertDialog = builder.create()
        alert.show()
    }

}
