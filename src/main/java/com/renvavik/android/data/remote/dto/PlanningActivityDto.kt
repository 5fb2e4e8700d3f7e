/*
 * Holds a JSON activity with a required id and name, an optional description and emoji, and
 * categories that become an empty list when the key is absent.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlanningActivityDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String?,
    @Json(name = "emoji") val emoji: String?,
    @Json(name = "categories") val categories: List<PlanningCategoryDto> = emptyList(),
)
