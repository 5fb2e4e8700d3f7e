package com.renvavik.android.widget

/**
 * JSON shape for one planned activity stored in the widget state.
 */
private data class WPlannedActivityJson(
    val id: String,
    val name: String,
    val emoji: String
)
