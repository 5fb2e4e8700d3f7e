/*
 * Builds the settings screen's lazy list. Invoking an instance with a LazyListScope adds the
 * preferences, device, application-info, optional data and system items in that order. Every item
 * reads the same SettingsUiState through the shared State, and user actions go to
 * SettingsViewModel. Only the device item receives the MutableState disconnect-dialog flag.
 */
package com.renvavik.android.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvavik.android.R

class SettingsLazyListContent(
    private val uiState: State<SettingsUiState>,
    private val viewModel: SettingsViewModel,
    private val showDisconnectDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Each section object is built inside the item lambda and then called with that item's
        // scope as its receiver.
        lazyListScope.item { PreferencesSectionItem(uiState, viewModel)(this) }
        lazyListScope.item { DeviceSectionItem(uiState, showDisconnectDialog)(this) }
        lazyListScope.item { SettingsSection(stringResource(R.string.settings_section_app)) { ApplicationInfoSectionContent(uiState)(this) } }
        
        // The data section is added only when isDebugMode is true at the moment invoke runs. The
        // developer-mode switch below changes that same flag.
        if (uiState.value.isDebugMode) {
            lazyListScope.item { SettingsDataSection(uiState, viewModel) }
        }
        
        // System section: developer mode switch and reset of all settings
        lazyListScope.item {
            SettingsSection(stringResource(R.string.settings_section_system)) {
                SettingSwitch(
                    stringResource(R.string.settings_developer_mode),
                    uiState.value.isDebugMode,
                    onCheckedChange = { viewModel.toggleDebugMode(it) }
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                // Tapping this button calls resetAllSettings directly, with no confirmation step
                // in between.
                OutlinedButton(
                    onClick = { viewModel.resetAllSettings() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error
                    )
                ) {
                    Text(stringResource(R.string.settings_reset))
                }
            }
        }
    }
}
