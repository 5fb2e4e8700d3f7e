package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A category of activities; only the icon may be absent.
 */
@JsonClass(generateAdapter = true)
data class PlanningCategoryDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "color") val color: String,
    @Json(name = "icon") val icon: String?,
)
