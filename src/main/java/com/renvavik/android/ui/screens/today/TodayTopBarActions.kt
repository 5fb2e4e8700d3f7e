/*
 * Top bar action icons for the today screen. A settings button calls the navigation callback, and
 * a refresh button reloads the schedule through the view model. The row scope parameter is not
 * used.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TodayTopBarActions(
    private val onNavigateToSettings: () -> Unit,
    private val viewModel: TodayViewModel,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The content descriptions are what accessibility services announce for these icon-only
        // buttons.
        IconButton(onClick = onNavigateToSettings) {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = "Settings",
            )
        }
        // A new LoadScheduleAction is created on each composition, and every tap calls
        // loadSchedule on the same view model.
        IconButton(onClick = LoadScheduleAction(viewModel)) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Reload schedule",
            )
        }
    }
}
