package nl.evbebex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import com.android.volley.RequestQueue
import androidx.recyclerview.widget.RecyclerView
import nl.alverex.api.ApiHelper
import nl.evbebex.api.Api
import nl.alverex.wemalibrary.DialogHelper
import nl.evbebex.controller.SplashScreen
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.HomeResponse
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in (stubs/backend/server.py) on this machine: started once for the test JVM, stopped with it.
 */
object Backend {
    private const val PORT = 8089

    private fun up() = try { Socket("127.0.0.1", PORT).close(); true } catch (e: Exception) { false }

    fun start() {
        if (up()) return
        val process = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "$PORT").inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val until = System.currentTimeMillis() + 10000
        while (!up()) {
            if (System.currentTimeMillis() > until) fail("backend stand-in did not start")
            Thread.sleep(50)
        }
    }

    /** What the server holds now (its test-only /_state). */
    fun state(): JsonObject {
        val connection = URL("http://127.0.0.1:$PORT/_state").openConnection() as HttpURLConnection
        return connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }
}

/** Runs the main looper (where Volley delivers) until the condition holds. */
fun waitFor(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
    val until = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        if (condition()) return
        if (System.currentTimeMillis() > until) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Runs the main looper for a while, for answers nobody waits on. */
fun settle(ms: Long) {
    val until = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * Starts the app from its launcher screen as a user would, after the first run unless told otherwise, and
 * returns the screen it moves on to. The in-memory caches of earlier tests are emptied first.
 */
fun startApp(initialized: Boolean = true): Activity {
    Backend.start()
    DataStorage.reservation = null
    DialogHelper.progressDialog = null
    DataStorage.translations = HashMap()
    DataStorage.homeResponse = HomeResponse()
    DataStorage.tvItems = listOf()
    DataStorage.openingTimes = listOf()
    DataStorage.facilities = listOf()
    DataStorage.allFacilities = listOf()
    DataStorage.news = listOf()
    DataStorage.animationProgram = listOf()
    prefs().edit().putBoolean("initialized", initialized).commit()
    val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
    waitFor("the screen after the splash screen") { shadowOf(splash).peekNextStartedActivity() != null }
    return launch(shadowOf(splash).nextStartedActivity)
}

/** Creates, starts and resumes the activity the intent names, as Android would. */
@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** The app's own preferences (SharedPreferenceHelper's file), usable before any screen has started. */
fun prefs(): android.content.SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.app_pref_id), 0)

/** Starts the activity the app asked for last, as Android would. */
fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    ?: throw AssertionError("no activity started")
    if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The texts of the visible TextViews (buttons included) under the view. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}

/** Draws the activity's window to target/screens/<name>.png. */
fun screenshot(activity: Activity, name: String): File {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Records what the app sends from now on: the url and body of each request put on its queues. */
fun sentRequests(): List<String> {
    val sent = java.util.Collections.synchronizedList(mutableListOf<String>())
    listOf(Api.getVolleyHelper(), ApiHelper.volleyHelper).forEach { helper ->
        helper.requestQueue.addRequestEventListener { request, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.url + " " + runCatching { String(request.body) }.getOrDefault(""))
        }
    }
    return sent
}

/** Links a booking through the app's own call, as the reservation screen does. */
fun link(number: String, zip: String) {
    var linked = false
    Api.requestBooking(number, zip) { linked = true }
    waitFor("the booking linked") { linked }
}

/** This device's profile as the server holds it. */
fun profile() = Backend.state().getAsJsonObject("profiles").getAsJsonObject(prefs().getString("DEVICE_TOKEN_ID", ""))

/** The item views of the list's rows, null for a row not laid out. */
fun rows(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)?.itemView }
