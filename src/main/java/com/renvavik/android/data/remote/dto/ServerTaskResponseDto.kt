/*
 * Holds one task from the server. The description and emoji default to null when their keys are
 * absent, while id, name and completed must be present.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerTaskResponseDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String? = null,
    @Json(name = "emoji") val emoji: String? = null,
    @Json(name = "completed") val completed: Boolean
)
