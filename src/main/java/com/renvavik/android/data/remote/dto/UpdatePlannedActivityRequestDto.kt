package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO for updating a planned activity's completion status on the server.
 */
@JsonClass(generateAdapter = true)
data class UpdatePlannedActivityRequestDto(
    @Json(name = "completed")
    val completed: Boolean,
)
