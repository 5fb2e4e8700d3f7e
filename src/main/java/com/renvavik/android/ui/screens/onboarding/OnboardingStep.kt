/*
 * The three onboarding screens that a step state can point to.
 */
package com.renvavik.android.ui.screens.onboarding

sealed class OnboardingStep {
    object Welcome : OnboardingStep()
    object QRScan : OnboardingStep()
    object Complete : OnboardingStep()
}
