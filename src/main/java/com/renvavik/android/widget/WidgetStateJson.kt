/*
 * JSON form of WidgetState, with the same fields but lists of Json element types, which still need
 * mapping to the plain widget types.
 */
package com.renvavik.android.widget

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class WidgetStateJson(
    val activeTimeBlocks: List<WidgetTimeBlockJson>,
    val unplannedCount: Int,
    val plannedActivities: List<WidgetPlannedActivityJson>,
    val lastUpdated: Long
)
