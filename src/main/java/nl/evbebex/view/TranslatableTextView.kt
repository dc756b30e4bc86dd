/*
 * Provides a TextView whose text is looked up in DataStorage.translations by its translationKey
 * XML attribute. Only the two-argument constructor, which inflation uses, assigns the text. A
 * null, empty or untranslated key keeps the text set in the layout.
 */
package nl.evbebex.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import nl.evbebex.R
import nl.evbebex.helper.DataStorage

class TranslatableTextView : AppCompatTextView{

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		// The TypedArray read here is released by recycle below, and it must not be read after
		// that.
		val a = context.obtainStyledAttributes(attrs, R.styleable.TranslatableTextView)

		// The text changes only for a non-empty key that has a translation; otherwise the XML text stays.
		a.getString(R.styleable.TranslatableTextView_translationKey)?.let {
			if (it.isNotEmpty()){
				if (DataStorage.translations[it] != null) {
					// The translation replaces the XML text at construction. The value is
					// converted with toString.
					text = DataStorage.translations[it].toString()
				}
			}
		}
		a.recycle()
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		// The style attributes are resolved with 0 as the default style, so the defStyleAttr
		// passed in is not used for this lookup.
		val a = context.obtainStyledAttributes(attrs, R.styleable.TranslatableTextView, 0, 0)

		if (a.getString(R.styleable.TranslatableTextView_translationKey) != null && a.getString(R.styleable.TranslatableTextView_translationKey) != ""){
			(DataStorage.generalData.translations as Any).javaClass.getDeclaredField(a.getString(R.styleable.TranslatableTextView_translationKey)!!)
		}
		a.recycle()
	}
}
