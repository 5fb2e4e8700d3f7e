/*
 * Builds the device section of settings: a connection status row, a device-name row and a
 * disconnect button. The status text and its color both follow isBackendConfigured. The button
 * only raises the shared dialog flag, and disconnecting happens once DisconnectConfirmAction runs
 * and clears that same flag.
 */
package com.renvavik.android.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvavik.android.R

internal class DeviceSectionItem(
    private val uiState: State<SettingsUiState>,
    private val showDisconnectDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsSection(
            title = stringResource(
                R.string.settings_section_device
            )
        ) {
            val connectionStatus =
                stringResource(
                    R.string.settings_connection_status
                )
            // The wording is chosen solely from isBackendConfigured: true gives the connected
            // string, and false gives not connected.
            val statusText =
                if (
                    uiState.value.isBackendConfigured
                ) {
                    stringResource(
                        R.string.settings_connected
                    )
                } else {
                    stringResource(
                        R.string.settings_not_connected
                    )
                }
            // This reads the same flag as the text, so the wording and the color cannot disagree.
            // Primary means configured, and error means not configured.
            val statusColor =
                if (
                    uiState.value.isBackendConfigured
                ) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.error
                }
            SettingRow(
                label = connectionStatus,
                value = statusText,
                valueColor = statusColor
            )
            // The device name is shown as stored in the state, with no fallback applied here.
            SettingRow(
                label = stringResource(
                    R.string.settings_device_name
                ),
                value = uiState.value.deviceName
            )
            // A small gap separates the button from the rows above.
            Spacer(Modifier.height(4.dp))
            // Clicking only sets the flag so a confirmation can be shown. Disconnecting is left to
            // the confirm action, so a stray tap alone does not disconnect.
            OutlinedButton(
                onClick = {
                    showDisconnectDialog.value = true
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults
                    .outlinedButtonColors(
                        contentColor =
                            MaterialTheme.colorScheme
                                .error
                    ),
                content = {
                    Text(
                        stringResource(
                            R.string.settings_disconnect
                        )
                    )
                }
            )
        }
    }
}
