/*
 * A touch listener that runs its lambda when a finger lifts and consumes only that event. Presses,
 * moves and a null event return false.
 */
package com.renvavik.android.activities

import android.view.MotionEvent
import android.view.View

class OnTouch(val body: () -> Unit) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP -> {
                body()
                return true
            }
        }
        return false
    }
}
