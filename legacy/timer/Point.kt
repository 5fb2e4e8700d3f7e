/*
 * One recorded timer point with lap and elapsed times in milliseconds.
 */
package com.renvavik.android.timer

data class Point(val index: Int, val title: String, val lapTime: Int, val elapsedTime: Int, val isEnabled: Boolean)
