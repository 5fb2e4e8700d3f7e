package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The id and name of the time block that a rule or planned activity belongs to.
 */
@JsonClass(generateAdapter = true)
data class TimeBlockInfoDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
)
