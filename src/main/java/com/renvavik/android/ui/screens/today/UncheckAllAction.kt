package com.renvavik.android.ui.screens.today

/**
 * Callback that tells the view model to uncheck all active tasks, wired to the progress section's
 * uncheck-all button.
 */
internal class UncheckAllAction(
    private val viewModel: TodayViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.uncheckAllActiveTasks()
    }
}
