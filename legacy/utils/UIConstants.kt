/*
 * Shared Long animation durations for list and table animations.
 */
package com.renvavik.android.utils

class UIConstants {
    companion object {
        const val listAnimationDuration: Long = 350
        const val tableAnimationDuration: Long = 175
    }
}
