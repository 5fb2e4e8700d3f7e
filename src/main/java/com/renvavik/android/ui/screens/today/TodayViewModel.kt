/*
 * Builds the Today screen's state from the server's week planning and planning requirements, and
 * mirrors it into the home-screen widgets. Every loader runs in its own viewModelScope coroutine
 * and writes by copying the current TodayUiState into a single state flow. loadSchedule keeps only
 * the time blocks active right now and then triggers the planning reminder. The reminder counts
 * required activities still missing today. Task edits update local state only after the repository
 * reports success. Widget pushes write Glance state per widget instance and swallow every
 * exception.
 */
package com.renvavik.android.ui.screens.today

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.remote.dto.ServerTimeBlockResponseDto
import com.renvavik.android.data.repository.PlanningRepository
import com.renvavik.android.data.repository.Result
import com.renvavik.android.data.repository.WeekPlanningRepository
import com.renvavik.android.widget.RhythmWidget
import com.renvavik.android.widget.RhythmWidgetGlanceState
import com.renvavik.android.widget.RhythmWidgetStateDefinition
import com.renvavik.android.widget.SpecialEventDataRepository
import com.renvavik.android.widget.SpecialEventWidget
import com.renvavik.android.widget.WidgetDataRepositoryHolder
import com.renvavik.android.widget.WidgetPlannedActivity
import com.renvavik.android.widget.WidgetTask
import com.renvavik.android.widget.WidgetTimeBlock
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The application context is held rather than an Activity context, because it is only used for
 * widget managers and repositories that outlive the screen.
 */
@HiltViewModel
class TodayViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val weekPlanningRepository: WeekPlanningRepository,
    private val planningRepository: PlanningRepository,
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * Every write below replaces the whole value with a copy of the current one, so each loader
     * changes only its own fields and leaves the others as they were.
     */
    private val _uiState = MutableStateFlow(TodayUiState())
    val uiState: StateFlow<TodayUiState> = _uiState.asStateFlow()

    /**
     * Each call launches its own coroutine, so the three run concurrently. loadSchedule calls
     * loadPlanningReminder again when it finishes, which means the reminder is computed twice at
     * startup.
     */
    init {
        loadSettings()
        loadSchedule()
        loadPlanningReminder()
    }

    private fun loadSettings() {
        viewModelScope.launch {
            // collect keeps running for as long as the flow emits, so this coroutine stays alive
            // until viewModelScope is cancelled.
            preferencesManager.isDebugMode.collect { isDebug ->
                _uiState.value = _uiState.value.copy(isDebugMode = isDebug)
            }
        }
    }

    /**
     * Compute how many required planning activities are unplanned for today.
     * Also pushes the planned activities to the widget so it can display them.
     */
    private fun loadPlanningReminder() {
        viewModelScope.launch {
            val today = LocalDate.now()
            // java.time numbers days 1 for Monday through 7 for Sunday, and rule.dayOfWeek is
            // compared against that scale.
            val backendDayOfWeek = today.dayOfWeek.value // 1 = Monday
            // The local calendar date is not converted between zones. Its midnight is simply
            // labelled with the UTC offset before formatting, so the server receives today's local
            // date as a UTC instant.
            val apiDateString = today.atStartOfDay().atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE_TIME)
            // This is a plain yyyy-MM-dd string, used as the key for the local cache read below.
            val localDateString = today.format(DateTimeFormatter.ISO_LOCAL_DATE)

            // Refresh cache and read cached planned activities
            planningRepository.fetchPlannedActivitiesForDate(apiDateString)
            // The fetch result above is ignored, and the data is read back from the cache instead.
            // If the read fails, the list is empty, so every rule counts as fully unplanned.
            val cachedPlanned = planningRepository.getCachedPlannedActivitiesForDate(localDateString).let {
                when (it) { is Result.Success -> it.data; is Result.Error -> emptyList() }
            }

            // Fetch available activities so we can map activityId -> categories
            val availableActivities = planningRepository.fetchAvailableActivities().let {
                // Activities are indexed by id so each planned activity's categories can be looked
                // up. If this fetch fails, the map is empty, and rules that name a category then
                // see zero planned activities.
                when (it) { is Result.Success -> it.data.associateBy { a -> a.id }; is Result.Error -> emptyMap() }
            }

            // A failed requirements fetch yields 0, which shows no reminder rather than an error.
            val missingCount = planningRepository.fetchPlanningRequirements(apiDateString).let { result ->
                when (result) {
                    is Result.Success -> {
                        // A rule with a null dayOfWeek applies on every day.
                        val rulesForToday = result.data.rules.filter { rule ->
                            rule.dayOfWeek == null || rule.dayOfWeek == backendDayOfWeek
                        }
                        // Each rule is scored independently, and one activity can count toward
                        // several rules. For example, a rule needing 3 activities in a category
                        // with 1 matching planned activity adds 2. With 5 matching activities the
                        // result is clamped to 0. A rule with no category counts every planned
                        // activity.
                        rulesForToday.sumOf { rule ->
                            val categoryId = rule.category?.id
                            val plannedCount = cachedPlanned.count { act ->
                                categoryId == null || availableActivities[act.activityId]?.categories?.any { it.id == categoryId } == true
                            }
                            (rule.requiredCount - plannedCount).coerceAtLeast(0)
                        }
                    }
                    is Result.Error -> 0
                }
            }

            // plannedCount is the total number of planned activities today, not the count of those
            // that satisfy rules.
            _uiState.value = _uiState.value.copy(
                unplannedCount = missingCount,
                plannedCount = cachedPlanned.size
            )

            // Push to widget
            pushPlanningStateToWidget(missingCount, cachedPlanned.map {
                // Activities without an emoji get a fixed fallback emoji so the widget always has
                // something to render.
                WidgetPlannedActivity(it.activityId, it.activityName, it.activityEmoji ?: "✅")
            })
        }
    }

    /**
     * Public method to refresh the planning reminder after cache changes.
     */
    fun refreshPlanningReminder() {
        // Each call starts an independent coroutine. Whichever of several overlapping runs
        // finishes last decides the stored counts.
        loadPlanningReminder()
    }

    fun loadSchedule() {
        viewModelScope.launch {
            // The old timeBlocks are kept while loading, so the error branch below can tell
            // whether earlier data exists.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                error = null
            )

            when (val result = weekPlanningRepository.fetchWeekPlanning()) {
                is Result.Success -> {
                    // Only blocks active at this moment are stored. The rest of the week's blocks
                    // are dropped from UI state.
                    val activeBlocks = filterActiveTimeBlocks(result.data.timeBlocks)
                    // fromCache comes from the repository and tells the UI whether the successful
                    // result was served from its cache.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        timeBlocks = activeBlocks,
                        error = null,
                        lastRefresh = System.currentTimeMillis(),
                        isUsingCache = result.fromCache
                    )
                    // Push to widgets
                    refreshWidget()
                }
                is Result.Error -> {
                    // If we have cached data, keep it and show a toast-like message
                    if (_uiState.value.timeBlocks.isNotEmpty()) {
                        // The timeBlocks shown are those from the last successful load. They may
                        // no longer match the current time window.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = "Using cached data - ${result.message}",
                            isUsingCache = true
                        )
                    } else {
                        // No cached data, show error
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = result.message,
                            isUsingCache = false
                        )
                    }
                }
            }

            // After schedule loads, also refresh the planning reminder
            loadPlanningReminder()
        }
    }

    fun toggleTaskCompletion(timeBlockId: String, taskId: String, currentlyCompleted: Boolean) {
        viewModelScope.launch {
            // The server is asked for the opposite of the state the caller saw. Local state
            // changes only if that request succeeds.
            when (val result = weekPlanningRepository.updateTaskCompletion(
                timeBlockId = timeBlockId,
                taskId = taskId,
                completed = !currentlyCompleted
            )) {
                is Result.Success -> {
                    // Update local state
                    val updatedBlocks = _uiState.value.timeBlocks.map { block ->
                        block.copy(
                            tasks = block.tasks.map { task ->
                                if (task.id == taskId) {
                                    // The task is matched by id alone across every block. The
                                    // timeBlockId parameter is used only for the server call.
                                    task.copy(completed = !currentlyCompleted)
                                } else {
                                    task
                                }
                            }
                        )
                    }
                    // The updated list is pushed straight to the widget so it changes without
                    // another fetch.
                    _uiState.value = _uiState.value.copy(timeBlocks = updatedBlocks)
                    
                    // Update widget with the new data (no additional API call)
                    pushCurrentStateToWidget(updatedBlocks)
                }
                is Result.Error -> {
                    // On failure the blocks are left untouched, and only the error message is
                    // shown.
                    _uiState.value = _uiState.value.copy(
                        error = result.message
                    )
                }
            }
        }
    }

    fun clearError() {
        // The message is cleared after the UI has shown it, so it is not displayed again.
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Get completion stats for all tasks in all active time blocks
     * @return Pair of (completed count, total count)
     */
    fun getCompletionStats(): Pair<Int, Int> {
        // Counts span every active block. For example, blocks with 3 and 2 tasks, 4 of them done,
        // give (4, 5). With no active blocks the result is (0, 0).
        val allTasks = _uiState.value.timeBlocks.flatMap { it.tasks }
        val completed = allTasks.count { it.completed }
        return Pair(completed, allTasks.size)
    }

    /**
     * Uncheck all tasks in all active time blocks
     */
    fun uncheckAllActiveTasks() {
        // The map runs its suspend calls in order, so completed tasks are unchecked one server
        // request at a time, never in parallel.
        viewModelScope.launch {
            // This snapshot is taken before any request. State changes made to timeBlocks while
            // the requests run are overwritten by the final assignment.
            val currentBlocks = _uiState.value.timeBlocks
            
            // Update all blocks, unchecking all tasks
            val updatedBlocks = currentBlocks.map { block ->
                val updatedTasks = block.tasks.map { task ->
                    if (task.completed) {
                        // Call API to uncheck the task
                        when (val result = weekPlanningRepository.updateTaskCompletion(
                            timeBlockId = block.id,
                            taskId = task.id,
                            completed = false
                        )) {
                            // Update local state only when the server accepted it
                            is Result.Success -> task.copy(completed = false)
                            is Result.Error -> task.also { _uiState.value = _uiState.value.copy(error = result.message) }
                        }
                    } else {
                        // Tasks already unchecked need no server call.
                        task
                    }
                }
                // A block keeps every task. Failed ones simply stay checked, and the last
                // failure's message ends up in error.
                block.copy(tasks = updatedTasks)
            }
            
            // Update UI state
            _uiState.value = _uiState.value.copy(timeBlocks = updatedBlocks)
        }
    }

    /**
     * Push the current state to widgets without refetching (instant update)
     */
    private fun pushCurrentStateToWidget(timeBlocks: List<ServerTimeBlockResponseDto>) {
        // This builds widget data from the given blocks and the current unplannedCount instead of
        // asking the widget repository to refetch.
        viewModelScope.launch {
            try {
                // Convert to widget state without API call
                val widgetBlocks = timeBlocks.map { block ->
                    WidgetTimeBlock(
                        id = block.id,
                        name = block.name,
                        startTime = block.startTime,
                        endTime = block.endTime,
                        tasks = block.tasks.map { task ->
                            WidgetTask(
                                id = task.id,
                                name = task.name,
                                emoji = task.emoji ?: "📝",
                                completed = task.completed
                            )
                        }
                    )
                }
                
                // The widget's planned activities are kept from its current state.
                val glanceState = RhythmWidgetGlanceState(
                    activeTimeBlocks = widgetBlocks,
                    unplannedCount = _uiState.value.unplannedCount,
                    plannedActivities = emptyList(),
                    lastUpdated = System.currentTimeMillis()
                )
                
                // Push to all widget instances
                val manager = GlanceAppWidgetManager(context)
                // No instances means the forEach does nothing. updateAll is still called, though.
                val glanceIds = manager.getGlanceIds(RhythmWidget::class.java)
                // The update lambda receives each instance's own stored state, so planned
                // activities survive per instance while time blocks and the count are replaced.
                glanceIds.forEach { glanceId ->
                    updateAppWidgetState(context, RhythmWidgetStateDefinition, glanceId) { current ->
                        glanceState.copy(plannedActivities = current.plannedActivities)
                    }
                }
                // Writing Glance state does not redraw by itself. updateAll re-renders every
                // RhythmWidget instance from the state just written.
                RhythmWidget().updateAll(context)
                
            } catch (e: Exception) {
                // Silently fail - widget state update is best-effort
            }
        }
    }

    /**
     * Push planning reminder state to all widget instances.
     */
    private fun pushPlanningStateToWidget(
        unplannedCount: Int,
        plannedActivities: List<WidgetPlannedActivity>
    ) {
        // This is the counterpart of pushCurrentStateToWidget. It replaces only the count and
        // planned activities, and keeps each instance's time blocks.
        viewModelScope.launch {
            try {
                val manager = GlanceAppWidgetManager(context)
                val glanceIds = manager.getGlanceIds(RhythmWidget::class.java)
                glanceIds.forEach { glanceId ->
                    updateAppWidgetState(context, RhythmWidgetStateDefinition, glanceId) { currentState ->
                        currentState.copy(
                            unplannedCount = unplannedCount,
                            plannedActivities = plannedActivities,
                            lastUpdated = System.currentTimeMillis()
                        )
                    }
                }
                RhythmWidget().updateAll(context)
            } catch (e: Exception) {
                // Silently fail - widget state update is best-effort
            }
        }
    }

    /**
     * Refresh both the time block widget and the special event widget.
     */
    private fun refreshWidget() {
        // The two widgets refresh in separate try blocks, so a failure in the time block widget
        // does not stop the special event widget from refreshing.
        viewModelScope.launch {
            try {
                // Time block widget
                WidgetDataRepositoryHolder.getInstance(context).refresh()
                RhythmWidget().updateAll(context)
            } catch (_: Exception) { /* best-effort */ }

            try {
                // Special event widget
                SpecialEventDataRepository.getInstance(context).refresh()
                SpecialEventWidget().updateAll(context)
            } catch (_: Exception) { /* best-effort */ }
        }
    }

    /**
     * Filter time blocks to only show active ones based on current time and day
     * Takes into account block type (daily, weekly, one-time) and current time
     */
    private fun filterActiveTimeBlocks(allBlocks: List<ServerTimeBlockResponseDto>): List<ServerTimeBlockResponseDto> {
        // The time and date are read once, so every block is judged against the same moment.
        val currentTime = LocalTime.now()
        val today = LocalDate.now()
        val currentDayOfWeek = today.dayOfWeek.value // 1 = Monday, 7 = Sunday

        // The result is sorted by the startTime string. That equals chronological order only for
        // zero-padded values such as 09:00 before 13:30.
        return allBlocks.filter { block ->
            // First check if block should appear today
            val shouldAppearToday = when {
                // Branch order decides the type. A block flagged daily is shown regardless of its
                // weekly or date fields.
                block.isDaily -> true // Daily blocks appear every day
                // A weekly block with a null weekDay skips this branch and is tested by the date
                // branches below.
                block.isWeekly && block.weekDay != null -> block.weekDay == currentDayOfWeek
                // Dates must be ISO yyyy-MM-dd. An unparsable date hides the block instead of
                // failing the whole filter.
                block.specificDate != null -> {
                    try {
                        val blockDate = LocalDate.parse(block.specificDate)
                        blockDate.isEqual(today)
                    } catch (e: Exception) {
                        false
                    }
                }
                // Any non-null specificDate was already handled by the branch above. One-time
                // blocks that reach this point therefore take the true path and appear on any day.
                block.isOneTime -> {
                    // One-time blocks: check if specific date is today
                    if (block.specificDate != null) {
                        try {
                            val blockDate = LocalDate.parse(block.specificDate)
                            blockDate.isEqual(today)
                        } catch (e: Exception) {
                            false
                        }
                    } else {
                        true
                    }
                }
                else -> false
            }

            // Blocks not scheduled today skip the time parse entirely.
            if (!shouldAppearToday) return@filter false

            // Then check if current time falls within block's time range
            try {
                // The pattern requires two-digit hours, so a value like 9:00 throws and the block
                // is hidden. For a block from 09:00 to 10:30, 09:00 is active and 10:30 is not. A
                // range such as 22:00 to 02:00 never matches, because no time is both at or after
                // 22:00 and before 02:00.
                val blockStartTime = LocalTime.parse(
                    block.startTime,
                    DateTimeFormatter.ofPattern("HH:mm")
                )
                val blockEndTime = LocalTime.parse(
                    block.endTime,
                    DateTimeFormatter.ofPattern("HH:mm")
                )

                // Block is active if current time is >= start time and < end time
                !currentTime.isBefore(blockStartTime) && currentTime.isBefore(blockEndTime)
            } catch (e: Exception) {
                // Malformed times hide only this block. The other blocks are still filtered
                // normally.
                false
            }
        }.sortedBy { it.startTime } // Sort by start time
    }
}
