/*
 * Callback that moves the shared step state to the QR scan screen when invoked.
 */
package com.renvavik.android.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class SelectQrScanStep(
    private val currentStep: MutableState<OnboardingStep>
) : () -> Unit {
    override fun invoke() {
        currentStep.value = OnboardingStep.QRScan
    }
}
