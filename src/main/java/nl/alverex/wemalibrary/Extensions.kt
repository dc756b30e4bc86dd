/*
 * Gathers app-wide helpers that work through the globalContext activity: snackbars tinted by type,
 * images loaded over the Volley queue or from resources, HTML, date and price formatting, input
 * checks on EditText fields, a full-screen image dialog and password hashing. Where a function has
 * both a plain form and an extension form, the extension only forwards to the plain one. @JvmName
 * gives the two forms different JVM names, because otherwise both would compile to the same
 * signature.
 */
package nl.alverex.wemalibrary

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.android.volley.toolbox.ImageRequest
import com.google.android.material.snackbar.Snackbar

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale

import nl.alverex.api.ApiHelper
import nl.alverex.controller.FullImageScreen

/**
 * Snackbar types: SUCCESS gets the primary colour, while INFO and any other value get orange.
 */
const val INFO = 0
const val SUCCESS = 1

fun getGlobalContext(): ApplicationActivity = globalContext

fun showSnackbar(message: String, type: Int) {
    val snackbar = Snackbar.make(globalContext.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
    snackbar.view.setBackgroundColor(ContextCompat.getColor(globalContext, if (type == SUCCESS) R.color.colorPrimary else R.color.colorOrange))
    snackbar.show()
}

@JvmName("showSnackbarText")
fun String.showSnackbar(type: Int) = showSnackbar(this, type)

/**
 * For a screen that has just finished: shown once the screen behind it is in front again.
 */
fun showDelayedSnackbar(message: String, type: Int) {
    // Waits 500 ms on the main thread. The snackbar is built only then, on whatever activity
    // globalContext holds at that moment.
    Handler(Looper.getMainLooper()).postDelayed({ showSnackbar(message, type) }, 500)
}

fun loadImage(imageView: ImageView, url: String) {
    // A width and height of 0 keep the decoded bitmap at its own size. RGB_565 uses two bytes per
    // pixel and drops alpha. A failed load is ignored, so the view keeps what it showed before.
    ApiHelper.volleyHelper.addToRequestQueue(ImageRequest(url, { imageView.setImageBitmap(it) }, 0, 0,
            ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, { }))
}

fun loadImage(imageView: ImageView, drawable: Int) = imageView.setImageResource(drawable)

@JvmName("loadImageUrl")
fun ImageView.loadImage(url: String) = loadImage(this, url)

@JvmName("loadImageResource")
fun ImageView.loadImage(drawable: Int) = loadImage(this, drawable)

fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

@JvmName("fromHtmlText")
fun String.fromHtml(): Spanned = fromHtml(this)

/**
 * "2026-12-17 10:00:00" gives "17 december" (in the app's language); anything else stays as it is.
 */
fun String.toReadableDateWithoutYear(): String = try {
    // take(10) keeps only the date part, so any time after it is ignored. A shorter or unparsable
    // text throws and ends in the catch.
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(this.take(10))!!
    SimpleDateFormat("d MMMM", Locale(SharedPreferenceHelper.getLanguage(globalContext))).format(date)
} catch (e: Exception) {
    this
}

/**
 * "1.5" gives "€1,50"; a text that is no number stays as it is.
 */
fun String.toPrice(): String = this.toDoubleOrNull()?.let { "€" + String.format(Locale("nl"), "%.2f", it) } ?: this

/**
 * Input made only of whitespace counts as empty.
 */
fun EditText.isNotEmpty(): Boolean = text.toString().trim().isNotEmpty()

fun EditText.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches()

fun EditText.isValidPhone(): Boolean = Patterns.PHONE.matcher(text.toString().trim()).matches()

fun View.openFullScreen(images: List<String>) =
        FullImageScreen(globalContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen, images).show()

/**
 * The hex SHA-256 of the password, as the platform stores it.
 */
fun encryptPassword(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
