package com.renvavik.android.widget

import com.renvavik.android.data.local.entity.PlannedActivityEntity
import com.renvavik.android.data.remote.dto.ServerTimeBlockResponseDto

private const val PREFS_NAME = "rhythm_widget_prefs"

private const val KEY_WIDGET_STATE = "widget_state"


/**
 * Tasks without an emoji show the memo emoji, so every widget task has a non-null emoji.
 */
private fun ServerTimeBlockResponseDto.toWidgetTimeBlock() = WidgetTimeBlock(
    id = id,
    name = name,
    startTime = startTime,
    endTime = endTime,
    tasks = tasks.map { WidgetTask(it.id, it.name, it.emoji ?: "📝", it.completed) }
)

/**
 * Activities without an emoji fall back to the check mark, which keeps the widget emoji non-null.
 */
private fun PlannedActivityEntity.toWidgetPlannedActivity() = WidgetPlannedActivity(
    id = activityId,
    name = activityName,
    emoji = activityEmoji ?: "✅"
)

private fun WidgetState.toJson(): WidgetStateJson = WidgetStateJson(
    activeTimeBlocks = activeTimeBlocks.map { tb ->
        WidgetTimeBlockJson(
            id = tb.id,
            name = tb.name,
            startTime = tb.startTime,
            endTime = tb.endTime,
            tasks = tb.tasks.map { t -> WidgetTaskJson(t.id, t.name, t.emoji, t.completed) }
        )
    },
    unplannedCount = unplannedCount,
    plannedActivities = plannedActivities.map { a ->
        WidgetPlannedActivityJson(a.id, a.name, a.emoji)
    },
    lastUpdated = lastUpdated
)

private fun WidgetStateJson.toDomain(): WidgetState = WidgetState(
    activeTimeBlocks = activeTimeBlocks.map { tb ->
        WidgetTimeBlock(
            id = tb.id,
            name = tb.name,
            startTime = tb.startTime,
            endTime = tb.endTime,
            tasks = tb.tasks.map { t -> WidgetTask(t.id, t.name, t.emoji, t.completed) }
        )
    },
    unplannedCount = unplannedCount,
    plannedActivities = plannedActivities.map { a ->
        WidgetPlannedActivity(a.id, a.name, a.emoji)
    },
    lastUpdated = lastUpdated
)
