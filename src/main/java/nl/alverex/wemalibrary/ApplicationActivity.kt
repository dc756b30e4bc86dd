package nl.alverex.wemalibrary

import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The activity now in front; every screen sets it on create and resume.
 */
lateinit var globalContext: ApplicationActivity

fun setFragmentContext(fragment: Fragment) {
    globalContext = fragment.requireActivity() as ApplicationActivity
}

open class ApplicationActivity : AppCompatActivity() {

    private val PERMISSION_REQUEST = 4711
    private var permissionCallback: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        globalContext = this
        // DialogHelper.showProgressDialog() shows nothing until a progress dialog exists.
        DialogHelper.createProgressDialog()
    }

    override fun onResume() {
        super.onResume()
        globalContext = this
    }

    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // Only the screen's own title or logo shows, not the activity's label
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun showBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Asks for the permissions not yet granted; the callback gets whether all are granted.
     */
    fun checkPersmissions(permissions: List<String>, callback: (granted: Boolean) -> Unit) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            callback(true)
        } else {
            permissionCallback = callback
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST) {
            permissionCallback?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            permissionCallback = null
        }
    }
}
