package com.renvavik.android.domain.model

// API Request/Response models

data class DeviceRegistrationRequest(
    val token: String,
    val name: String
)
