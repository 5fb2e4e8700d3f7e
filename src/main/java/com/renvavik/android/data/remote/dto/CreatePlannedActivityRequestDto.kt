/*
 * Request body for creating a planned activity, in which only timeBlockId may be null.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi uses a generated adapter for this class instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class CreatePlannedActivityRequestDto(
    @Json(name = "activityId") val activityId: String,
    @Json(name = "timeBlockId") val timeBlockId: String?,
    @Json(name = "plannedForDate") val plannedForDate: String,
)
