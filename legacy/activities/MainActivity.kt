/*
 * Helpers for the default action bar height in pixels and for printing with a fixed tag prefix.
 */
package com.renvavik.android.activities

import android.content.Context
import com.renvavik.android.R

fun toolbarHeight(context: Context) =
        context.resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)
fun log(any: Any?) {
    println("AppTag: $any")
}
