/*
 * JSON counterpart of WidgetTask, with the same four fields, for Moshi to read.
 */
package com.renvavik.android.widget

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class WidgetTaskJson(
    val id: String,
    val name: String,
    val emoji: String,
    val completed: Boolean
)
