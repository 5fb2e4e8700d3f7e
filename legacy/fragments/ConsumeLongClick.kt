/*
 * Returns true from every long click, marking each as consumed, so no further long-click handling
 * runs.
 */
package com.renvavik.android.fragments

import android.view.View

class ConsumeLongClick : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
