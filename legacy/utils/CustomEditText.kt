/*
 * Edit text that fills in "35" when the back key arrives before the input method and the field is
 * empty.
 */
package com.renvavik.android.utils

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText : AppCompatEditText {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (text.toString() == "") {
                setText("35")
            }
        }
        // The event is still passed on, so back keeps its usual effect.
        return super.onKeyPreIme(keyCode, event)
    }
}
