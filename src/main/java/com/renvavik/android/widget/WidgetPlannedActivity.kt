/*
 * Holds one planned activity's id, name and emoji for the widget.
 */
package com.renvavik.android.widget

data class WidgetPlannedActivity(
    val id: String,
    val name: String,
    val emoji: String
)
