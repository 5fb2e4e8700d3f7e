/*
 * Callback that moves the shared step state back to the Welcome screen when invoked.
 */
package com.renvavik.android.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class SelectWelcomeStep(
    private val currentStep: MutableState<OnboardingStep>
) : () -> Unit {
    override fun invoke() {
        currentStep.value = OnboardingStep.Welcome
    }
}
