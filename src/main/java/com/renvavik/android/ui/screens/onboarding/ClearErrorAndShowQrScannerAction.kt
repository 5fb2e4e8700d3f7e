/*
 * Callback that clears the view model's connection error and then shows the QR scanner.
 */
package com.renvavik.android.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class ClearErrorAndShowQrScannerAction(
    private val viewModel: OnboardingViewModel,
    private val showQRScanner: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
        showQRScanner.value = true
    }
}
