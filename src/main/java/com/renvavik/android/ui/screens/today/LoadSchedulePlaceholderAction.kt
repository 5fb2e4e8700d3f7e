/*
 * Callback that triggers a schedule load on the view model, like LoadScheduleAction.
 */
package com.renvavik.android.ui.screens.today

internal class LoadSchedulePlaceholderAction(
    private val viewModel: TodayViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadSchedule()
    }
}
