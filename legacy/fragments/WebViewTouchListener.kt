/*
 * Turns a touch whose ACTION_UP comes straight after ACTION_DOWN or ACTION_CANCEL into one
 * onSingleTouch call and consumes only that UP; any move between resets the match, so drags never
 * trigger it.
 */
package com.renvavik.android.fragments

import android.view.MotionEvent
import android.view.View
import com.renvavik.android.activities.log

class WebViewTouchListener(val onSingleTouch: () -> Unit) : View.OnTouchListener {
    var previousAction: Int? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val currentAction = event?.action
        log("WebTouched: Action = ${currentAction}")
        if (currentAction == MotionEvent.ACTION_UP && ((previousAction == MotionEvent.ACTION_DOWN) || (previousAction == MotionEvent.ACTION_CANCEL))) {
            onSingleTouch()
            previousAction = currentAction
            return true
        }
        previousAction = currentAction
        return false
    }


}
