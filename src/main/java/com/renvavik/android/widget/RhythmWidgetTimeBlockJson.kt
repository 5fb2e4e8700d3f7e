/*
 * Immutable record of a time block, its time strings and its tasks.
 */
package com.renvavik.android.widget

internal data class RhythmWidgetTimeBlockJson(
    val id: String,
    val name: String,
    val startTime: String,
    val endTime: String,
    val tasks: List<RhythmWidgetTaskJson>
)
