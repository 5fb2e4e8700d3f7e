/*
 * Response body holding the required "timeBlocks" list; an empty array is still valid.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WeekPlanningResponseDto(@Json(name = "timeBlocks") val timeBlocks: List<ServerTimeBlockResponseDto>)
