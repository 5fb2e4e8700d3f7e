package com.renvavik.android.ui.screens.settings

/**
 * Immutable snapshot of the settings screen; update it by copy so State observers see a new value.
 */
data class SettingsUiState(
    val notificationsEnabled: Boolean = true,
    val hapticFeedbackEnabled: Boolean = true,
    val isDebugMode: Boolean = false,
    val backendUrl: String = "",
    val backendToken: String = "",
    val deviceName: String = "Android Device",
    val appVersion: String = "1.0.0",
    val buildNumber: String = "1",
    val isBackendConfigured: Boolean = false,
    /** True while a connection test is running. */
    val isTestingConnection: Boolean = false,
    /** Result of the last connection test; null when no test has been run yet. */
    val testResult: String? = null,
    /** True while the cache is being cleared. */
    val isClearingCache: Boolean = false,
)
