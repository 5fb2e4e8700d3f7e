/*
 * Plain immutable record of a planned activity's id, name and emoji.
 */
package com.renvavik.android.widget

internal data class RhythmWidgetPlannedActivityJson(
    val id: String,
    val name: String,
    val emoji: String
)
