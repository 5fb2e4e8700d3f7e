package com.renvavik.android.ui.screens.planning

/**
 * Callback that removes one planned activity, on the server and locally.
 */
internal class RemovePlannedActivityAction(
    private val viewModel: PlanningViewModel,
    private val plannedActivityId: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.removePlannedActivity(plannedActivityId)
    }
}
