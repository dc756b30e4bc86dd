/*
 * Sets up the main screen and keeps its toolbar and bottom navigation in step with navigation. It
 * stores the nav host's controller in the shared navController from the helper package. A
 * destination listener shows the settings button only on home, and the bottom menu labels come
 * from DataStorage translations. If push is enabled, it subscribes to a topic and registers the
 * device token. setupTitle and setupHome switch the toolbar between a text title and an image.
 */
package nl.evbebex.controller

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.dashboard.*
import kotlinx.android.synthetic.main.dashboard.view.*
import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.navController
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext

class Dashboard : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard)

        // Initialize the Action Bar
        setupToolbar(findViewById(R.id.toolbar))

        // Empty translations start the splash screen, but this onCreate neither returns nor
        // finishes, so the setup below still runs.
        if (DataStorage.translations.isEmpty())
            startActivity(Intent(this, SplashScreen::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })



        // Must be assigned before the listener and the bottom navigation use it; the !! throws if
        // main_fragment is absent.
        navController = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.main_fragment)!!)

        // A new click listener is attached each time home is shown, replacing the previous one.
        navController.addOnDestinationChangedListener{ controller, destination, _ ->
            if(destination.id == R.id.home)  {
                settings_btn.visibility = View.VISIBLE
                settings_btn.setOnClickListener {
                    startActivity(Intent(globalContext, SettingsScreen::class.java))
                }
            } else {
                settings_btn.visibility = View.GONE
            }
        }
        // Menu item selection is matched to destinations by id.
        bottom_navigation.setupWithNavController(navController)

        // Change bottom navigation text.
        bottom_navigation.menu.getItem(1).title = DataStorage.translations["program_overview_title"].toString()
        bottom_navigation.menu.getItem(2).title = DataStorage.translations["facility_overview_title"].toString()
        bottom_navigation.menu.getItem(3).title = DataStorage.translations["map_title"].toString()
        bottom_navigation.menu.getItem(4).title = DataStorage.translations["tv_overview_title"].toString()

        // Remove top padding for all menu items.
        for (i in 0 until bottom_navigation.childCount) {
            val v = bottom_navigation.getChildAt(i)
            // The safe cast leaves children without this Material label untouched.
            val largeLabel = v.findViewById<View>(com.google.android.material.R.id.largeLabel) as? TextView
            largeLabel?.setPadding(0, 0, 0, 0)
        }

        // Push counts as enabled when the preference was never set.
        if (SharedPreferenceHelper.getPreferenceBoolean(SharedPreferenceHelper.PUSH_ENABLED, true)) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = false
            FirebaseMessaging.getInstance().subscribeToTopic("all")
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    // A failed fetch (e.g. offline) gives no token, and nothing is appended.
                    val token = if (task.isSuccessful) task.result?.token else null
                    // The empty lambda ignores the result of appending the token.
                    if (token != null) DeviceProfileHelper.appendPushToken(token) {}
                }
        }
    }

    fun setupTitle(title: String) {
        toolbar.toolbar_img.visibility = View.GONE
        toolbar.toolbar_title.visibility = View.VISIBLE
        toolbar.toolbar_title.text = title
    }


    /**
     * Only visibility changes, so the previous title text stays set while hidden.
     */
    fun setupHome() {
        toolbar.toolbar_img.visibility = View.VISIBLE
        toolbar.toolbar_title.visibility = View.GONE
    }
}
