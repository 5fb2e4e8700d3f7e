/*
 * Bundles active time blocks, planned activities, an unplanned count and a last-updated value into
 * one widget state.
 */
package com.renvavik.android.widget

data class WidgetState(
    val activeTimeBlocks: List<WidgetTimeBlock>,
    val unplannedCount: Int,
    val plannedActivities: List<WidgetPlannedActivity>,
    val lastUpdated: Long
)
