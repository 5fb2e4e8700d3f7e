package com.renvavik.android.ui.screens.planning

/**
 * Callback that loads the planning of the selected day again.
 */
internal class ReloadPlanningData(
    private val viewModel: PlanningViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadPlanningData()
    }
}
