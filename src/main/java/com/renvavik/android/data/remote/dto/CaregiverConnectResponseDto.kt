/*
 * Holds the four required strings from a caregiver connect response, each read from the JSON key
 * of the same name.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi uses a generated adapter for this class instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class CaregiverConnectResponseDto(
    @Json(name = "caregiverId") val caregiverId: String,
    @Json(name = "caregiverName") val caregiverName: String,
    @Json(name = "caregiverEmail") val caregiverEmail: String,
    @Json(name = "sessionToken") val sessionToken: String,
)
