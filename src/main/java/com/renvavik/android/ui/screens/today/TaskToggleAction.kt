/*
 * Handles a task completion tap. It stores a confetti origin relative to the content, flags the
 * toggle as user-made, and then asks the view model to change the task's completion. The content
 * origin it reads is the state that LayoutOriginUpdater writes.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TaskToggleAction(
    private val userJustToggledTaskRef: MutableState<Boolean>,
    private val viewModel: TodayViewModel,
    private val contentOriginInRoot: MutableState<Offset>,
    private val confettiOrigin: MutableState<Offset>,
) : (String, String, Boolean, Offset) -> Unit {
    /**
     * For example, a tap at (300, 500) with the content origin at (0, 120) puts the confetti at
     * (300, 380).
     */
    override fun invoke(
        timeBlockId: String,
        taskId: String,
        completed: Boolean,
        tapPosition: Offset,
    ) {
        // Confetti is drawn relative to the content, so shift the tap position by its root origin.
        confettiOrigin.value =
            Offset(
                tapPosition.x - contentOriginInRoot.value.x,
                tapPosition.y - contentOriginInRoot.value.y,
            )
        // This class only ever sets the flag to true, so resetting it is left to whoever reads it.
        userJustToggledTaskRef.value = true
        // Ids and the new completion value pass straight through, and the tap position only
        // affects the confetti origin.
        viewModel.toggleTaskCompletion(timeBlockId, taskId, completed)
    }
}
