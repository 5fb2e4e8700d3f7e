/*
 * Lazy-list item that shows the planning reminder card using the unplanned count from the current
 * today state, and passes the planning navigation callback through unchanged.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class PlanningReminderItem(
    private val onNavigateToPlanning: () -> Unit,
    private val uiState: State<TodayUiState>,
) {
    @Composable
    operator fun invoke(lazyListScope: LazyItemScope) {
        // Reading uiState.value here ties recomposition to state changes; the item scope parameter
        // is not used.
        PlanningReminderCard(
            unplannedCount = uiState.value.unplannedCount,
            onNavigateToPlanning = onNavigateToPlanning,
        )
    }
}
