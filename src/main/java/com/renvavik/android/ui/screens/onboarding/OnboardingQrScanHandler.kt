/*
 * Passes a scanned URL, token and mode to the view model, along with the device name fixed when
 * this handler is built.
 */
package com.renvavik.android.ui.screens.onboarding

import com.renvavik.android.domain.model.AppMode

internal class OnboardingQrScanHandler(
    private val viewModel: OnboardingViewModel,
    private val deviceName: String
) : (String, String, AppMode) -> Unit {
    override fun invoke(url: String, token: String, mode: AppMode) =
        viewModel.onQRCodeScanned(url, token, deviceName, mode)
}
