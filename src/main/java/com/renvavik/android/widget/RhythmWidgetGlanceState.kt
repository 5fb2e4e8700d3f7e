/*
 * Immutable snapshot the widget draws from; Empty, with lastUpdated 0, is what WidgetContent
 * treats as not yet loaded.
 */
package com.renvavik.android.widget

data class RhythmWidgetGlanceState(
    val activeTimeBlocks: List<WidgetTimeBlock> = emptyList(),
    val unplannedCount: Int = 0,
    val plannedActivities: List<WidgetPlannedActivity> = emptyList(),
    val lastUpdated: Long = 0L
) {
    companion object {
        val Empty = RhythmWidgetGlanceState()
    }
}
