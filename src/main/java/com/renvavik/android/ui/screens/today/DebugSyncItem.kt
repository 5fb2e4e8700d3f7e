/*
 * Adapts the today UI state into a lazy-list item that renders the sync debug section.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class DebugSyncItem(
    private val uiState: State<TodayUiState>,
) {
    @Composable
    operator fun invoke(lazyListScope: LazyItemScope) {
        // Reading uiState.value during composition means a change to the last refresh or cache
        // flag recomposes this item; the item scope is unused.
        DebugSyncSection(
            lastRefresh = uiState.value.lastRefresh,
            isUsingCache = uiState.value.isUsingCache,
        )
    }
}
