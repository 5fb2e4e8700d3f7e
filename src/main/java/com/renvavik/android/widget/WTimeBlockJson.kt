package com.renvavik.android.widget

private data class WTaskJson(
    val id: String,
    val name: String,
    val emoji: String,
    val completed: Boolean
)

/**
 * JSON shape for a time block; times stay as strings, as in the domain model.
 */
private data class WTimeBlockJson(
    val id: String,
    val name: String,
    val startTime: String,
    val endTime: String,
    val tasks: List<WTaskJson>
)
