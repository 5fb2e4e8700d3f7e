/*
 * Renders the home-screen widget from a stored RhythmWidgetGlanceState. Glance loads that state
 * through RhythmWidgetStateDefinition, and WidgetContent then shows a loading message, an empty
 * message, or a column of time blocks, a planning reminder and planned activities. Each task row
 * runs ToggleTaskAction with the task's ids. The reminder and planned rows share one action that
 * opens the app's main activity. WidgetContentForTest feeds the same layout from a WidgetState
 * without going through the Glance state store.
 */
package com.renvavik.android.widget

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.renvavik.android.R

class RhythmWidget : GlanceAppWidget() {
    /**
     * Binds the widget to the custom state store, so currentState() below yields a
     * RhythmWidgetGlanceState read from that store.
     */
    override val stateDefinition: GlanceStateDefinition<*> = RhythmWidgetStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The content is composed from the stored state of this widget instance, as read at
        // composition time.
        provideContent {
            WidgetContent(state = currentState())
        }
    }
}

/**
 * Test entry point: a null state falls back to Empty, whose lastUpdated of 0 makes WidgetContent
 * show the loading message.
 */
@Composable
fun WidgetContentForTest(
    state: WidgetState?,
) {
    WidgetContent(
        state = state?.toGlanceState() ?: RhythmWidgetGlanceState.Empty,
    )
}

/**
 * Shows up to two active time blocks with their open tasks, a planning reminder,
 * or the planned activities when no time block is active.
 */
@Composable
internal fun WidgetContent(
    state: RhythmWidgetGlanceState,
) {
    val context = LocalContext.current

    // Explicit launcher intent for the main activity; NEW_TASK is needed because the widget starts
    // it from outside any activity task.
    val launchRhythmIntent = Intent(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_LAUNCHER)
        setClassName("com.renvavik.android", "com.renvavik.android.MainActivity")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    val launchRhythmAction = actionStartActivity(launchRhythmIntent)

    // Any one of the three sources is enough to draw the full layout; for example, no blocks and
    // no planned activities but an unplannedCount of 2 still shows the reminder.
    val hasContent = state.activeTimeBlocks.isNotEmpty()
        || state.unplannedCount > 0
        || state.plannedActivities.isNotEmpty()

    if (!hasContent) {
        // A lastUpdated of 0 is the default of a state that was never filled, so the widget shows
        // the loading text instead of saying nothing is planned.
        if (state.lastUpdated == 0L) {
            Box(
                GlanceModifier
                    .fillMaxSize()
                    .background(WidgetColors.surface)
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = context.getString(R.string.widget_loading),
                    style = TextStyle(
                        color = WidgetColors.onSurfaceVariant,
                        fontSize = 13.sp,
                    ),
                )
            }
        } else {
            // Reached when lastUpdated is set but all three sources are empty.
            Box(
                GlanceModifier
                    .fillMaxSize()
                    .background(WidgetColors.surface)
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = context.getString(R.string.widget_nothing_planned),
                    style = TextStyle(
                        color = WidgetColors.onSurfaceVariant,
                        fontSize = 13.sp,
                    ),
                )
            }
        }
        // Returning here keeps either message from also drawing the main column below.
        return
    }

    Column(
        GlanceModifier
            .fillMaxSize()
            .background(WidgetColors.surface)
            .padding(16.dp),
    ) {
        Row(
            modifier = GlanceModifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
        }

        Spacer(modifier = GlanceModifier.height(8.dp))

        // Sections are stacked in priority order: active blocks and the reminder can appear
        // together, but planned activities appear only when no block is active.
        val hasActive = state.activeTimeBlocks.isNotEmpty()
        val hasUnplanned = state.unplannedCount > 0
        val hasPlanned = state.plannedActivities.isNotEmpty()

        if (hasActive) {
            // At most two blocks are drawn, in list order, each followed by an 8dp gap.
            state.activeTimeBlocks.take(2).forEach { block ->
                TimeBlockSection(block)
                Spacer(modifier = GlanceModifier.height(8.dp))
            }
        }

        // Priority 2: Unplanned reminder
        if (hasUnplanned) {
            PlanningReminderRow(
                unplannedCount = state.unplannedCount,
                onTap = launchRhythmAction,
            )
            Spacer(modifier = GlanceModifier.height(8.dp))
        }

        // Priority 3: Planned activities preview (only when no active block)
        if (!hasActive && hasPlanned) {
            // Uses the same launch action as the reminder, so a tap on any planned row opens the
            // app rather than a specific activity.
            PlannedActivitiesSection(
                activities = state.plannedActivities,
                onTap = launchRhythmAction,
            )
        }
    }
}

@Composable
private fun TimeBlockSection(block: WidgetTimeBlock) {
    val context = LocalContext.current
    Column(modifier = GlanceModifier.fillMaxWidth()) {
        Text(
            text = "${block.startTime}–${block.endTime}  ${block.name}",
            style = TextStyle(
                color = WidgetColors.onSurfaceVariant,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
        Spacer(modifier = GlanceModifier.height(4.dp))

        // Completed tasks are dropped and the rest are sorted by name and capped at four, so six
        // open tasks named A to F show only A to D.
        val sortedTasks = block.tasks
            .filter { !it.completed }
            .sortedBy { it.name }
            .take(4)
        // Reached both when the block has no tasks and when every task is completed.
        if (sortedTasks.isEmpty()) {
            Text(
                text = context.getString(R.string.widget_all_done),
                style = TextStyle(
                    color = WidgetColors.onSurfaceVariant,
                    fontSize = 13.sp,
                ),
            )
        } else {
            sortedTasks.forEach { task ->
                TaskRow(task = task, timeBlockId = block.id)
                Spacer(modifier = GlanceModifier.height(4.dp))
            }
        }
    }
}

@Composable
private fun TaskRow(task: WidgetTask, timeBlockId: String) {
    // Passes the task id, the block id and the task's current completed flag as callback
    // parameters; from TimeBlockSection the flag is always false, because completed tasks are
    // filtered out.
    val toggleAction = actionRunCallback<ToggleTaskAction>(
        parameters = ToggleTaskAction.params(task.id, timeBlockId, task.completed),
    )
    // The whole row is the tap target, not just the name text.
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .background(WidgetColors.primaryContainer)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clickable(toggleAction),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 30dp emoji column keeps names aligned across rows, while defaultWeight lets
        // the name take the remaining width.
        Text(
            text = task.emoji,
            modifier = GlanceModifier.width(30.dp),
            style = TextStyle(fontSize = 18.sp),
        )
        Spacer(modifier = GlanceModifier.width(8.dp))
        Text(
            text = task.name,
            modifier = GlanceModifier.defaultWeight(),
            style = TextStyle(
                color = WidgetColors.onPrimaryContainer,
                fontSize = 14.sp,
            ),
        )
    }
}

@Composable
private fun PlanningReminderRow(unplannedCount: Int, onTap: Action) {
    val context = LocalContext.current
    // getQuantityString picks the plural form for unplannedCount and also passes it as the format
    // argument, so counts of 1 and 3 each get their own wording with the number filled in.
    val message = context.resources.getQuantityString(
        R.plurals.widget_unplanned_activities,
        unplannedCount,
        unplannedCount,
    )
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .background(WidgetColors.primaryContainer)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .clickable(onTap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = message,
            modifier = GlanceModifier.defaultWeight(),
            style = TextStyle(
                color = WidgetColors.onPrimaryContainer,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
        // Visual arrow only; the click is handled by the row's modifier.
        Text(
            text = "→",
            style = TextStyle(
                color = WidgetColors.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
    }
}

/**
 * Titled list of the first four planned activities, each row opening the app through onTap.
 */
@Composable
private fun PlannedActivitiesSection(
    activities: List<WidgetPlannedActivity>,
    onTap: Action,
) {
    val context = LocalContext.current
    Column(modifier = GlanceModifier.fillMaxWidth()) {
        Text(
            text = context.getString(R.string.widget_your_plan),
            style = TextStyle(
                color = WidgetColors.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
        Spacer(modifier = GlanceModifier.height(6.dp))
        activities.take(4).forEach { activity ->
            PlannedActivityRow(activity = activity, onTap = onTap)
            Spacer(modifier = GlanceModifier.height(4.dp))
        }
    }
}

/**
 * Same layout as TaskRow, but with secondary container colours and the shared launch action
 * instead of a per-item callback.
 */
@Composable
private fun PlannedActivityRow(activity: WidgetPlannedActivity, onTap: Action) {
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .background(WidgetColors.secondaryContainer)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clickable(onTap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = activity.emoji,
            modifier = GlanceModifier.width(30.dp),
            style = TextStyle(fontSize = 18.sp),
        )
        Spacer(modifier = GlanceModifier.width(8.dp))
        Text(
            text = activity.name,
            modifier = GlanceModifier.defaultWeight(),
            style = TextStyle(
                color = WidgetColors.onSecondaryContainer,
                fontSize = 14.sp,
            ),
        )
    }
}
