/*
 * Renders the preferences section with notification and haptic switches. Each switch shows its
 * current flag from the shared state and forwards the new checked value to the matching view-model
 * toggle. Because the checked value is read from state, the displayed position follows whatever
 * the view model writes back.
 */
package com.renvavik.android.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.renvavik.android.R

internal class PreferencesSectionItem(
    private val uiState: State<SettingsUiState>,
    private val viewModel: SettingsViewModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsSection(
            title = stringResource(
                R.string.settings_section_preferences
            )
        ) {
            // The lambda passes the requested value straight through, so the view model decides
            // whether the change takes effect.
            SettingSwitch(
                label = stringResource(
                    R.string.settings_notifications
                ),
                checked = uiState.value
                    .notificationsEnabled,
                onCheckedChange = {
                    viewModel.toggleNotifications(it)
                }
            )
            // This mirrors the notification switch but reads hapticFeedbackEnabled and calls
            // toggleHapticFeedback.
            SettingSwitch(
                label = stringResource(
                    R.string.settings_haptic
                ),
                checked = uiState.value
                    .hapticFeedbackEnabled,
                onCheckedChange = {
                    viewModel.toggleHapticFeedback(it)
                }
            )
        }
    }
}
