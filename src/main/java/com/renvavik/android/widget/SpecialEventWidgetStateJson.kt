package com.renvavik.android.widget

import com.squareup.moshi.JsonClass

/**
 * JSON data class for special event widget state serialization.
 */
@JsonClass(generateAdapter = false)
data class SpecialEventWidgetStateJson(
    val events: List<SpecialEventJson>,
    val lastUpdated: Long,
)
