/*
 * Confirms the disconnect: it hides the dialog first, then asks the view model to disconnect,
 * passing onDisconnect along.
 */
package com.renvavik.android.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class DisconnectConfirmAction(
    private val viewModel: SettingsViewModel,
    private val onDisconnect: () -> Unit,
    private val showDisconnectDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDisconnectDialog.value = false
        viewModel.disconnect(onDisconnect)
    }
}
