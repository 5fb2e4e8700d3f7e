/*
 * One task with id, name, emoji and a completion flag.
 */
package com.renvavik.android.widget

data class WidgetTask(
    val id: String,
    val name: String,
    val emoji: String,
    val completed: Boolean
)
