package com.renvavik.android.widget

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.entity.PlannedActivityEntity
import com.renvavik.android.data.remote.dto.ServerTimeBlockResponseDto
import com.renvavik.android.data.repository.PlanningRepository
import com.renvavik.android.data.repository.Result
import com.renvavik.android.data.repository.WeekPlanningRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val PREFS_NAME = "rhythm_widget_prefs"

private const val KEY_WIDGET_STATE = "widget_state"


/**
 * Copies a server time block into the widget model; a task whose emoji is null gets a fixed
 * default, and so does a planned activity below, so widget items always carry an emoji.
 */
private fun ServerTimeBlockResponseDto.toWidgetTimeBlock() = WidgetTimeBlock(
    id = id,
    name = name,
    startTime = startTime,
    endTime = endTime,
    tasks = tasks.map { WidgetTask(it.id, it.name, it.emoji ?: "📝", it.completed) }
)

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

@Singleton
class WidgetDataRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val weekPlanningRepository: WeekPlanningRepository,
    private val planningRepository: PlanningRepository,
    private val preferencesManager: PreferencesManager
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // With the reflection-based Kotlin adapter, Moshi builds the Json classes through their
    // constructors, and stored JSON that lacks a non-null field makes fromJson throw.
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    suspend fun refresh(): WidgetState = withContext(Dispatchers.IO) {
        val today = LocalDate.now()
        // The API gets today's local calendar date written as midnight at UTC offset zero in ISO
        // date-time form, while the cache lookup uses the plain ISO local date of the same day.
        val apiDateString = today.atStartOfDay().atOffset(ZoneOffset.UTC).format(
            DateTimeFormatter.ISO_DATE_TIME
        )
        val localDateString = today.format(DateTimeFormatter.ISO_LOCAL_DATE)

        // Time blocks
        val weekResult = weekPlanningRepository.fetchWeekPlanning()
        // Only the week fetch decides success; if the planned-activity or requirement calls fail,
        // they just give an empty list or zero.
        val fetchSuccess = weekResult is Result.Success
        val activeBlocks = when (weekResult) {
            is Result.Success ->
                filterActiveTimeBlocks(weekResult.data.timeBlocks).map { it.toWidgetTimeBlock() }
            is Result.Error -> emptyList()
        }

        // Planned activities
        planningRepository.fetchPlannedActivitiesForDate(apiDateString)
        // The fetch result is thrown away and the list comes from the local cache, so after a
        // failed fetch the last cached activities for today are still used.
        val plannedResult = planningRepository.getCachedPlannedActivitiesForDate(localDateString)
        val planned = when (plannedResult) {
            is Result.Success ->
                plannedResult.data.map { it.toWidgetPlannedActivity() }
            is Result.Error -> emptyList()
        }

        // Unplanned count for today
        val unplanned = calculateUnplannedCount(apiDateString, today.dayOfWeek.value, planned)

        val state = WidgetState(
            activeTimeBlocks = activeBlocks,
            unplannedCount = unplanned,
            plannedActivities = planned,
            lastUpdated = System.currentTimeMillis()
        )

        // On failure the new state still goes back to the caller, but it is neither stored nor
        // pushed, so readCached and the widgets keep the last good snapshot.
        if (fetchSuccess) {
            persist(state)
            pushToGlanceState(context, state)
        } else {
            Log.w(
                "RhythmWidget",
                "Skipping Glance update — keeping previous state after fetch failure"
            )
        }
        state
    }

    suspend fun toggleTaskCompletion(
        timeBlockId: String,
        taskId: String,
        newCompleted: Boolean
    ): Result<Unit> =
        weekPlanningRepository.updateTaskCompletion(timeBlockId, taskId, newCompleted)

    // Returns null when nothing is stored, or when decoding throws or yields null.
    fun readCached(): WidgetState? {
        val json = prefs.getString(KEY_WIDGET_STATE, null) ?: return null
        return try {
            moshi.adapter(WidgetStateJson::class.java).fromJson(json)?.toDomain()
        } catch (e: Exception) {
            null
        }
    }

    private fun persist(state: WidgetState) {
        try {
            val json = state.toJson()
            val stateJson = moshi.adapter(WidgetStateJson::class.java).toJson(json)
            prefs.edit().putString(KEY_WIDGET_STATE, stateJson).apply()
        } catch (_: Exception) {
            // Persist failure is non-fatal — Glance state push still works.
        }
    }

    // Writes the same converted state into every placed RhythmWidget instance. With none placed
    // the loop does nothing, and an exception silently skips the remaining instances.
    private suspend fun pushToGlanceState(context: Context, state: WidgetState) {
        try {
            val widgetState = state.toGlanceState()
            val manager = GlanceAppWidgetManager(context)
            val glanceIds = manager.getGlanceIds(RhythmWidget::class.java)
            for (id in glanceIds) {
                updateAppWidgetState(context, RhythmWidgetStateDefinition, id) { widgetState }
            }
        } catch (_: Exception) {
            // Glance push failure is non-fatal.
        }
    }

    // ---- Filtering & counting helpers ----

    private fun filterActiveTimeBlocks(
        allBlocks: List<ServerTimeBlockResponseDto>
    ): List<ServerTimeBlockResponseDto> {
        val now = LocalTime.now()
        val todayDate = LocalDate.now()
        val dayOfWeek = todayDate.dayOfWeek.value

        // A block belongs to today if it is daily; if it is weekly and its weekDay equals the ISO
        // day number (Monday 1 to Sunday 7); if its specificDate parses to today; or, with no
        // date, if it is one-time. A weekly block with no weekDay falls through to the date check,
        // and an unparsable date drops the block.
        return allBlocks.filter { block ->
            val isToday = when {
                block.isDaily -> true
                block.isWeekly && block.weekDay != null -> block.weekDay == dayOfWeek
                else -> {
                    if (block.specificDate != null) {
                        try {
                            val blockDate = LocalDate.parse(block.specificDate)
                            blockDate.isEqual(todayDate)
                        } catch (_: Exception) { false }
                    } else block.isOneTime
                }
            }
            if (!isToday) return@filter false

            try {
                // Times must be strict two-digit HH:mm, and a value like 9:00 fails to parse and
                // drops the block. Zero padding also makes the final string sort by startTime
                // follow clock order.
                val formatter = DateTimeFormatter.ofPattern("HH:mm")
                val start = LocalTime.parse(block.startTime, formatter)
                val end = LocalTime.parse(block.endTime, formatter)
                // Window is inclusive of the start and exclusive of the end: with start 09:00 and
                // end 10:00, 09:00 and 09:59 pass, but 10:00 does not. A block that crosses
                // midnight, such as 23:00 to 01:00, never passes.
                !now.isBefore(start) && now.isBefore(end)
            } catch (_: Exception) { false }
        }.sortedBy { it.startTime }
    }

    // Takes the rules for today or with no weekday and, for each, subtracts the matching planned
    // activities from requiredCount, floored at zero, then adds up the results. A rule with no
    // category counts all planned activities. Example: a rule needing 3 with two matching
    // activities adds 1, a category-less rule needing 1 with two planned adds 0, total 1. If
    // either fetch fails, the result is 0.
    private suspend fun calculateUnplannedCount(
        apiDateString: String,
        todayDayOfWeek: Int,
        plannedActivities: List<WidgetPlannedActivity>
    ): Int {
        val allActivities = when (val r = planningRepository.fetchAvailableActivities()) {
            is Result.Success -> r.data
            is Result.Error -> return 0
        }
        val activityMap = allActivities.associateBy { it.id }

        val requirementsResult = planningRepository.fetchPlanningRequirements(apiDateString)
        val rules = when (requirementsResult) {
            is Result.Success -> requirementsResult.data.rules
            is Result.Error -> return 0
        }

        return rules
            .filter { it.dayOfWeek == null || it.dayOfWeek == todayDayOfWeek }
            .sumOf { requirement ->
                val category = requirement.category
                val countForCategory = plannedActivities.count { activity ->
                    if (category == null) true
                    else activityMap[activity.id]?.categories?.any { it.id == category.id } ?: false
                }
                (requirement.requiredCount - countForCategory).coerceAtLeast(0)
            }
    }
}
