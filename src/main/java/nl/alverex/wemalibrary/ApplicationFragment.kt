/*
 * Base fragment that calls setFragmentContext with itself on creation and again on each resume.
 */
package nl.alverex.wemalibrary

import android.os.Bundle

import androidx.fragment.app.Fragment

open class ApplicationFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFragmentContext(this)
    }

    override fun onResume() {
        super.onResume()
        setFragmentContext(this)
    }
}
