package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response to a device registration.
 */
@JsonClass(generateAdapter = true)
data class DeviceRegistrationResponseDto(
    @Json(name = "name") val name: String,
    @Json(name = "deviceKey") val deviceKey: String,
)
