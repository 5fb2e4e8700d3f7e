package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Server response: a planned activity entry.
 */
@JsonClass(generateAdapter = true)
data class PlannedActivityResponseDto(
    @Json(name = "id") val id: String,
    @Json(name = "activity") val activity: PlanningActivityDto,
    @Json(name = "timeBlock") val timeBlock: TimeBlockInfoDto?,
    @Json(name = "plannedForDate") val plannedForDate: String,
    @Json(name = "completed") val completed: Boolean,
)
