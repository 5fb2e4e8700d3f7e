/*
 * Adapts a TextWatcher to one callback: each text change passes the whole current text, as a
 * String, to onChanged, while the before and after hooks do nothing.
 */
package com.renvavik.android.fragments

import android.text.Editable
import android.text.TextWatcher

class OnTextChanged(val onChanged: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChanged(s.toString())
    }

}
