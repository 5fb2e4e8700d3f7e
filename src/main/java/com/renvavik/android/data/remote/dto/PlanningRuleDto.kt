/*
 * Holds one planning rule read from JSON. The id, requiredCount and repetition are non-null, while
 * the name, weekday, category and time block may be null.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlanningRuleDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String?,
    @Json(name = "dayOfWeek") val dayOfWeek: Int?,
    @Json(name = "requiredCount") val requiredCount: Int,
    @Json(name = "repetition") val repetition: String,
    @Json(name = "category") val category: PlanningCategoryDto?,
    @Json(name = "timeBlock") val timeBlock: TimeBlockInfoDto?
)
