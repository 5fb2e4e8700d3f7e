/*
 * Reduces scroll view callbacks to one lambda that fires when a gesture ends. It passes true for
 * UP and false for DOWN, and makes no call for any other state or for null.
 */
package com.renvavik.android.activities

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState

class ScrollViewCallback(private val onScroll: (Boolean) -> Unit) : ObservableScrollViewCallbacks {
    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
    }

    override fun onDownMotionEvent() {
    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {
        if (scrollState == ScrollState.DOWN) {
            onScroll(false)
        } else if (scrollState == ScrollState.UP) {
            onScroll(true)
        }
    }
}
