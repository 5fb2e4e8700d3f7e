/*
 * Lazy-list item that shows the debug progress section with an uncheck-all action, built from the
 * completion stats the view model returns.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TodayItemCompletionProgress(
    private val viewModel: TodayViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // first is the completed count and second the total, as passed to the section below.
        val stats = viewModel.getCompletionStats()
        // With no tasks the item emits nothing, so (0, 0) hides it while (2, 5) shows 2 of 5.
        if (stats.second > 0) {
            DebugProgressSection(
                completed = stats.first,
                total = stats.second,
                onUncheckAll = UncheckAllAction(viewModel),
            )
        }
    }
}
