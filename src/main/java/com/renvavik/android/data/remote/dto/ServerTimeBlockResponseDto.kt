package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A time block of the week planning as the server sends it; the order of the parameters and which
 * of them have defaults are what ServerTimeBlockResponseDtoJsonAdapter's constructor lookup expects.
 */
@JsonClass(generateAdapter = true)
data class ServerTimeBlockResponseDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "startTime") val startTime: String,
    @Json(name = "endTime") val endTime: String,
    @Json(name = "repetition") val repetition: String,
    @Json(name = "weekDay") val weekDay: Int? = null,
    @Json(name = "tasks") val tasks: List<ServerTaskResponseDto> = emptyList(),
    @Json(name = "specificDate") val specificDate: String? = null,
    @Json(name = "frequency") val frequency: String? = null,
    @Json(name = "eventType") val eventType: String? = null,
    @Json(name = "isOneTime") val isOneTime: Boolean = false,
    @Json(name = "isDaily") val isDaily: Boolean = false,
    @Json(name = "isWeekly") val isWeekly: Boolean = false,
    @Json(name = "repeatCount") val repeatCount: Int? = null,
    @Json(name = "emoji") val emoji: String? = null,
    @Json(name = "persons") val persons: List<ServerPersonDto> = emptyList(),
)
