/*
 * Moshi JSON shape of one event, where the date is a string and persons default to empty.
 */
package com.renvavik.android.widget

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SpecialEventJson(
    val id: String,
    val name: String,
    val date: String,
    val emoji: String,
    val persons: List<WidgetPersonJson> = emptyList()
)
