/*
 * Handles a tap on a widget task's checkbox by flipping that task's completion in the widget's
 * stored state, redrawing the widget, and then saving the change through the repository. The click
 * action carries task id, time block id and the shown completion value, packed by params and read
 * back in onAction under the same keys. If the repository returns Result.Error, the original value
 * is written back and the widget is redrawn again.
 */
package com.renvavik.android.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import com.renvavik.android.data.repository.Result

/**
 * Action callback for a tap on a task's checkbox in the widget
 */
class ToggleTaskAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // If any of the three parameters is missing, the tap is ignored and neither state nor
        // repository is touched.
        val taskId = parameters[KEY_TASK_ID] ?: return
        val timeBlockId = parameters[KEY_TIME_BLOCK_ID] ?: return
        val currentlyCompleted = parameters[KEY_CURRENTLY_COMPLETED] ?: return
        // Example: a checked task arrives with currentlyCompleted true, so true is flipped to
        // false, and a rollback restores true.
        val newCompleted = !currentlyCompleted

        // 1. Update the local state (GlanceState) at once, so the look changes first
        updateAppWidgetState(context, RhythmWidgetStateDefinition, glanceId) { current ->
            current.copy(
                activeTimeBlocks = current.activeTimeBlocks.map { block ->
                    if (block.id == timeBlockId) {
                        // Only the task whose id matches, inside the block whose id matches,
                        // changes; every other block and task passes through as is.
                        block.copy(
                            tasks = block.tasks.map { task ->
                                if (task.id == taskId) task.copy(completed = newCompleted) else task
                            },
                        )
                    } else block
                },
                lastUpdated = System.currentTimeMillis(),
            )
        }

        // 2. Refresh the UI
        RhythmWidget().update(context, glanceId)

        // 3. Update the task's completion through the repository
        val repository = WidgetDataRepositoryHolder.getInstance(context)
        // Called after the redraw, so a slow save does not delay the visible change.
        val result = repository.toggleTaskCompletion(
            timeBlockId = timeBlockId,
            taskId = taskId,
            newCompleted = newCompleted,
        )

        // Only Result.Error triggers the rollback; any other result keeps the new value.
        if (result is Result.Error) {
            // Roll back on failure
            updateAppWidgetState(context, RhythmWidgetStateDefinition, glanceId) { current ->
                current.copy(
                    activeTimeBlocks = current.activeTimeBlocks.map { block ->
                        if (block.id == timeBlockId) {
                            block.copy(
                                tasks = block.tasks.map { task ->
                                    if (task.id == taskId) task.copy(completed = currentlyCompleted) else task
                                },
                            )
                        } else block
                    },
                    lastUpdated = System.currentTimeMillis(),
                )
            }

            // 4. Refresh the widget with the rolled-back state
            RhythmWidget().update(context, glanceId)
        }
    }

    companion object {
        val KEY_TASK_ID = ActionParameters.Key<String>("task_id")
        val KEY_TIME_BLOCK_ID = ActionParameters.Key<String>("time_block_id")
        val KEY_CURRENTLY_COMPLETED = ActionParameters.Key<Boolean>("currently_completed")

        /**
         * Builds the parameters for a click action; onAction reads them back by these same keys.
         */
        fun params(taskId: String, timeBlockId: String, currentlyCompleted: Boolean) = actionParametersOf(
            KEY_TASK_ID to taskId,
            KEY_TIME_BLOCK_ID to timeBlockId,
            KEY_CURRENTLY_COMPLETED to currentlyCompleted,
        )
    }
}
