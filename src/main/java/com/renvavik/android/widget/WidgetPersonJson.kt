/*
 * Holds one person's id, name and emoji in a shape Moshi can read from JSON.
 */
package com.renvavik.android.widget

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class WidgetPersonJson(
    val id: String,
    val name: String,
    val emoji: String
)
