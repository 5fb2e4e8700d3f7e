/*
 * Callback that moves the shared step state to the Complete screen when invoked.
 */
package com.renvavik.android.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class SelectCompleteStep(
    private val currentStep: MutableState<OnboardingStep>
) : () -> Unit {
    override fun invoke() {
        currentStep.value = OnboardingStep.Complete
    }
}
