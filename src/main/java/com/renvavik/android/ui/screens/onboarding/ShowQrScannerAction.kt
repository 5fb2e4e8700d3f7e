/*
 * Callback that sets the shared flag so the QR scanner shows, leaving any error in place.
 */
package com.renvavik.android.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class ShowQrScannerAction(
    private val showQRScanner: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showQRScanner.value = true
    }
}
