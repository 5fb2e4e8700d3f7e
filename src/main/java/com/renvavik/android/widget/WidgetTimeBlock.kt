/*
 * A named time block whose start and end stay as strings, together with its tasks.
 */
package com.renvavik.android.widget

data class WidgetTimeBlock(
    val id: String,
    val name: String,
    val startTime: String,
    val endTime: String,
    val tasks: List<WidgetTask>
)
