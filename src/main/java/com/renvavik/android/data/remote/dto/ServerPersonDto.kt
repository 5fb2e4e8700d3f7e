package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A person linked to a time block; all three fields are required.
 */
@JsonClass(generateAdapter = true)
data class ServerPersonDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "emoji") val emoji: String,
)
