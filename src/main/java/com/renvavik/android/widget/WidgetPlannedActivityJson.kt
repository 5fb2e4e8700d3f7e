/*
 * JSON counterpart of WidgetPlannedActivity, with the same three fields, for Moshi to read.
 */
package com.renvavik.android.widget

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class WidgetPlannedActivityJson(
    val id: String,
    val name: String,
    val emoji: String
)
