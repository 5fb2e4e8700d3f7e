/*
 * A JSON-shaped snapshot of the widget state, the form that Moshi reads and writes.
 */
package com.renvavik.android.widget

internal data class RhythmWidgetStateJson(
    val activeTimeBlocks: List<RhythmWidgetTimeBlockJson>,
    val unplannedCount: Int,
    val plannedActivities: List<RhythmWidgetPlannedActivityJson>,
    val lastUpdated: Long
)
