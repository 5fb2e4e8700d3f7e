/*
 * Carries a device name and its key as two plain strings.
 */
package com.renvavik.android.domain.model

data class DeviceRegistrationResponse(
    val name: String,
    val deviceKey: String
)
