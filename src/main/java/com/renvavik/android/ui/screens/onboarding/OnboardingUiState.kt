/*
 * Immutable onboarding snapshot; the view model swaps in copies on every change.
 */
package com.renvavik.android.ui.screens.onboarding

data class OnboardingUiState(
    val backendUrl: String = "",
    val token: String = "",
    val isConnecting: Boolean = false,
    val connectionError: String? = null,
    val registrationComplete: Boolean = false
)
