/*
 * Provides an EditText whose hint comes from DataStorage.translations, keyed by the translationKey
 * XML attribute. Layout inflation uses the two-argument constructor, and that is the only one that
 * replaces the hint. A missing, empty or untranslated key leaves the hint from XML in place.
 */
package nl.evbebex.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import nl.evbebex.R
import nl.evbebex.helper.DataStorage

class TranslatableEditTextView : AppCompatEditText{

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		// The TypedArray must reach recycle below on every path so that it goes back to the pool.
		// Any read after recycle is invalid.
		val a = context.obtainStyledAttributes(attrs, R.styleable.TranslatableEditTextView)

		// The hint changes only for a non-empty key that has a translation; otherwise the XML hint stays.
		a.getString(R.styleable.TranslatableEditTextView_translationKey)?.let {
			if (it.isNotEmpty()){
				if (DataStorage.translations[it] != null) {
					// The stored value goes through toString before use, so a non-string entry
					// becomes its string form.
					hint = DataStorage.translations[it].toString()
				}
			}
		}
		a.recycle()
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		// The style attributes are resolved with default style values of 0, not with the
		// defStyleAttr given to the constructor.
		val a = context.obtainStyledAttributes(attrs, R.styleable.TranslatableEditTextView, 0, 0)

		if (a.getString(R.styleable.TranslatableEditTextView_translationKey) != null && a.getString(R.styleable.TranslatableEditTextView_translationKey) != ""){
			(DataStorage.generalData.translations as Any).javaClass.getDeclaredField(a.getString(R.styleable.TranslatableEditTextView_translationKey)!!)
		}
		a.recycle()
	}
}
