package nl.evbebex

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a start (mvn -Pstart test): the launcher activity from the manifest is started
 * as Android would, the main looper runs until the app has moved on, and each screen reached is
 * printed with its visible texts and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show(activity)
        waitFor("the next screen", 30000) { shadowOf(activity).peekNextStartedActivity() != null }
        activity = launch(shadowOf(activity).nextStartedActivity)
        settle(3000)
        show(activity)
    }

    private fun show(activity: Activity) {
        val file = screenshot(activity, activity.javaClass.simpleName)
        println("== ${activity.javaClass.simpleName}: ${visibleTexts(activity.window.decorView)}  ($file)")
    }
}
