/*
 * Immutable record of one task: id, name, emoji and completion flag.
 */
package com.renvavik.android.widget

internal data class RhythmWidgetTaskJson(
    val id: String,
    val name: String,
    val emoji: String,
    val completed: Boolean
)
