/*
 * Click callback that asks the view model to reload the schedule.
 */
package com.renvavik.android.ui.screens.today

internal class LoadScheduleAction(
    private val viewModel: TodayViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadSchedule()
    }
}
