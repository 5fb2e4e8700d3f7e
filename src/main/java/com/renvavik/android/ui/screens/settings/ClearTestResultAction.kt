/*
 * Wraps the view model's test-result clearing as a plain callback.
 */
package com.renvavik.android.ui.screens.settings

internal class ClearTestResultAction(
    private val viewModel: SettingsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearTestResult()
    }
}
