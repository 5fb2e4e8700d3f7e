/*
 * Builds the Today list from the current TodayUiState in a fixed order: debug-only loading and
 * progress cards, planning banners for positive counts, one section per time block, then a debug
 * sync item. Every time block's toggle callback shares the same toggle flag and offset holders.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

@Suppress("LongParameterList")
internal fun TodayScreenLazyContent(
    uiState: State<TodayUiState>,
    viewModel: TodayViewModel,
    onNavigateToPlanning: () -> Unit,
    userJustToggledTaskRef: MutableState<Boolean>,
    contentOriginInRoot: MutableState<Offset>,
    confettiOrigin: MutableState<Offset>,
): LazyListScope.() -> Unit = {
    if (uiState.value.isDebugMode && uiState.value.isLoading) {
        item { TodayScreenLoadingCard() }
    }
    if (uiState.value.isDebugMode && uiState.value.timeBlocks.isNotEmpty()) {
        // The helper returns a function of the item scope, so it is invoked with this to render
        // inside the item.
        item { TodayItemCompletionProgress(viewModel)(this) }
    }
    if (uiState.value.unplannedCount > 0) {
        item { PlanningReminderItem(onNavigateToPlanning, uiState)(this) }
    }
    if (uiState.value.plannedCount > 0) {
        item { PlannedActivitiesItem(onNavigateToPlanning, uiState)(this) }
    }
    items(items = uiState.value.timeBlocks, key = TimeBlockIdSelector) { block ->
        TimeBlockSection(
            block = block,
            onEvent = TaskToggleAction(userJustToggledTaskRef, viewModel, contentOriginInRoot, confettiOrigin)
        )
    }
    if (uiState.value.isDebugMode && uiState.value.lastRefresh > 0) {
        // Shown only in debug mode once a refresh stores a positive timestamp; the default 0 hides
        // it.
        item { DebugSyncItem(uiState)(this) }
    }
}
