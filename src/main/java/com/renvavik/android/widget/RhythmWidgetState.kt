package com.renvavik.android.widget

/**
 * Passes the four fields across as they are, without mapping the nested lists.
 */
fun WidgetState.toGlanceState() = RhythmWidgetGlanceState(
    activeTimeBlocks = activeTimeBlocks,
    unplannedCount = unplannedCount,
    plannedActivities = plannedActivities,
    lastUpdated = lastUpdated
)

/**
 * Rebuilds every block, task and activity as a JSON type, so these classes fix the persisted shape
 * rather than the domain ones.
 */
internal fun RhythmWidgetGlanceState.toJson(): RhythmWidgetStateJson {
    return RhythmWidgetStateJson(
        activeTimeBlocks = activeTimeBlocks.map { block ->
            RhythmWidgetTimeBlockJson(
                id = block.id,
                name = block.name,
                startTime = block.startTime,
                endTime = block.endTime,
                tasks = block.tasks.map { task ->
                    RhythmWidgetTaskJson(
                        id = task.id,
                        name = task.name,
                        emoji = task.emoji,
                        completed = task.completed
                    )
                }
            )
        },
        unplannedCount = unplannedCount,
        plannedActivities = plannedActivities.map { activity ->
            RhythmWidgetPlannedActivityJson(
                id = activity.id,
                name = activity.name,
                emoji = activity.emoji
            )
        },
        lastUpdated = lastUpdated
    )
}

/**
 * Mirrors toJson in reverse, so empty lists stay empty and lastUpdated is carried over unchanged.
 */
internal fun RhythmWidgetStateJson.toDomain(): RhythmWidgetGlanceState {
    return RhythmWidgetGlanceState(
        activeTimeBlocks = activeTimeBlocks.map { block ->
            WidgetTimeBlock(
                id = block.id,
                name = block.name,
                startTime = block.startTime,
                endTime = block.endTime,
                tasks = block.tasks.map { task ->
                    WidgetTask(
                        id = task.id,
                        name = task.name,
                        emoji = task.emoji,
                        completed = task.completed
                    )
                }
            )
        },
        unplannedCount = unplannedCount,
        plannedActivities = plannedActivities.map { activity ->
            WidgetPlannedActivity(
                id = activity.id,
                name = activity.name,
                emoji = activity.emoji
            )
        },
        lastUpdated = lastUpdated
    )
}
