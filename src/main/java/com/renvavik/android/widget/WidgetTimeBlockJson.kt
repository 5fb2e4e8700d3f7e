package com.renvavik.android.widget

import com.squareup.moshi.JsonClass

/**
 * Wire form of WidgetTimeBlock; codegen disabled, so parsing relies on reflection.
 */
@JsonClass(generateAdapter = false)
data class WidgetTimeBlockJson(
    val id: String,
    val name: String,
    val startTime: String,
    val endTime: String,
    val tasks: List<WidgetTaskJson>
)
