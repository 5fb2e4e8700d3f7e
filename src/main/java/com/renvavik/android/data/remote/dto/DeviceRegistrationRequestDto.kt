/*
 * Request body that carries a device token and name, both required non-null strings.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceRegistrationRequestDto(
    @Json(name = "token") val token: String,
    @Json(name = "name") val name: String,
)
