/*
 * Renders the version and build rows of the app-info settings section. Both values are read from
 * the shared settings state each time it composes.
 */
package com.renvavik.android.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.renvavik.android.R

/**
 * Holding the State rather than a copied value lets each recomposition pick up the latest
 * appVersion and buildNumber.
 */
internal class ApplicationInfoSectionContent(
    private val uiState: State<SettingsUiState>
) {
    @Composable
    operator fun invoke(sectionScope: ColumnScope) {
        SettingRow(
            label = stringResource(
                R.string.settings_version
            ),
            value = uiState.value.appVersion
        )
        SettingRow(
            label = stringResource(
                R.string.settings_build
            ),
            value = uiState.value.buildNumber
        )
    }
}
