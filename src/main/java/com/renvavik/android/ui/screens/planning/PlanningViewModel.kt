/*
 * Holds the planning screen's state for one selected date and changes it in response to user
 * actions. A load fetches the available activities, the date's rules and the planned activities
 * one after another, writing each result into a single StateFlow as it arrives. Adding an activity
 * saves it locally and shows it, then sends it to the backend and swaps the local id for the
 * returned one. Removing drops it from state first, and deletes it locally only if the backend
 * delete fails. The rule helpers read the current state, so they reflect whatever the last load
 * and edits left there.
 */
package com.renvavik.android.ui.screens.planning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvavik.android.data.local.entity.PlannedActivityEntity
import com.renvavik.android.data.remote.dto.PlanningActivityDto
import com.renvavik.android.data.remote.dto.PlanningRuleDto
import com.renvavik.android.data.repository.PlanningRepository
import com.renvavik.android.data.repository.Result
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PlanningViewModel @Inject constructor(
    private val planningRepository: PlanningRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(PlanningUiState())
    val uiState: StateFlow<PlanningUiState> = _uiState.asStateFlow()

    /**
     * Only loads are tracked here, so the next load can cancel the running one. Add and remove
     * coroutines are not tracked and can run alongside a load.
     */
    private var loadJob: Job? = null

    init {
        loadPlanningData()
    }

    /**
     * Without an argument, the load reruns for the date already selected, which acts as a refresh.
     */
    fun loadPlanningData(date: LocalDate = _uiState.value.selectedDate) {
        // A new load cancels the one before it, so only the last selected date sets the lists.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The selected date changes at once, before any data for it arrives.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, selectedDate = date)

            // Fetch available activities
            val activitiesResult = planningRepository.fetchAvailableActivities()

            when (activitiesResult) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        availableActivities = activitiesResult.data,
                        isUsingCache = activitiesResult.fromCache
                    )
                }
                is Result.Error -> {
                    // On failure, the earlier availableActivities and isUsingCache values stay as
                    // they were, and the load carries on to the next fetch.
                    _uiState.value = _uiState.value.copy(error = activitiesResult.message)
                }
            }

            // dateStr is the start of the day at UTC, with its offset, and is sent to the backend.
            // dateKey is the plain yyyy-MM-dd form used to look up locally cached rows.
            val dateStr = date.atStartOfDay().atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE_TIME)
            val dateKey = date.format(DateTimeFormatter.ISO_LOCAL_DATE)

            // Fetch requirements for the date
            val requirementsResult = planningRepository.fetchPlanningRequirements(dateStr)
            when (requirementsResult) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(planningRules = requirementsResult.data.rules)
                }
                is Result.Error -> {
                    // The first error of a load wins, so a requirements failure never overwrites
                    // an activities failure set just above.
                    if (_uiState.value.error == null) {
                        _uiState.value = _uiState.value.copy(error = requirementsResult.message)
                    }
                }
            }

            // Fetch planned activities for this date
            planningRepository.fetchPlannedActivitiesForDate(dateStr)
            // The backend fetch result is not read. The list shown comes from this cache lookup by
            // dateKey, so it holds whatever the cache has once the fetch returns.
            val cachedPlanned = planningRepository.getCachedPlannedActivitiesForDate(dateKey)
            when (cachedPlanned) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(isLoading = false, plannedActivities = cachedPlanned.data)
                }
                is Result.Error -> {
                    // Both branches clear isLoading, so a load that is not cancelled always ends
                    // with the spinner off.
                    _uiState.value = _uiState.value.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * Goes through the same cancel-and-reload path, so switching dates quickly leaves only the
     * last date's data.
     */
    fun selectDate(date: LocalDate) {
        loadPlanningData(date)
    }

    fun addPlannedActivity(activity: PlanningActivityDto, timeBlockId: String? = null) {
        viewModelScope.launch {
            // The date is read once when the coroutine starts. The local and remote records use
            // that date even if the selection changes before they finish.
            val dateStr = _uiState.value.selectedDate
                .atStartOfDay().atOffset(ZoneOffset.UTC)
                .format(DateTimeFormatter.ISO_DATE_TIME)
            val dateKey = _uiState.value.selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)

            // Save locally first — immediate UI feedback
            val localEntity = planningRepository.createPlannedActivityLocal(
                activityId = activity.id,
                activityName = activity.name,
                activityEmoji = activity.emoji,
                timeBlockId = timeBlockId,
                plannedForDate = dateKey
            )
            when (localEntity) {
                is Result.Success -> {
                    // Show immediately in UI
                    _uiState.value = _uiState.value.copy(
                        plannedActivities = _uiState.value.plannedActivities + localEntity.data
                    )
                    // Then sync with backend
                    val result = planningRepository.createPlannedActivity(
                        activityId = activity.id,
                        timeBlockId = timeBlockId,
                        plannedForDate = dateStr
                    )
                    // On a backend failure the local entry stays in state, and the error message
                    // is prefixed with "Saved locally: ".
                    when (result) {
                        is Result.Success -> {
                            // Update local record with remote ID
                            val updated = _uiState.value.plannedActivities.map {
                                // Matching is by the local id. If the user removed the entry
                                // before the backend answered, nothing matches and the remote
                                // entry stays out of state.
                                if (it.id == localEntity.data.id) {
                                    it.copy(id = result.data.id)
                                } else it
                            }
                            _uiState.value = _uiState.value.copy(plannedActivities = updated)
                        }
                        is Result.Error -> {
                            // Keep local entity even if backend fails (offline-first)
                            _uiState.value = _uiState.value.copy(error = "Saved locally: ${result.message}")
                        }
                    }
                }
                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(error = localEntity.message)
                }
            }
        }
    }

    fun removePlannedActivity(plannedActivityId: String) {
        viewModelScope.launch {
            // The entry leaves the UI at once, whatever the backend later returns.
            _uiState.value = _uiState.value.copy(
                plannedActivities = _uiState.value.plannedActivities.filter { it.id != plannedActivityId }
            )

            // Try backend delete, fall back to local delete
            val result = planningRepository.deletePlannedActivity(plannedActivityId)
            // After a successful backend delete, no local delete is called here.
            if (result is Result.Error) {
                // Local cleanup on failure
                planningRepository.deletePlannedActivityLocal(plannedActivityId)
            }
        }
    }

    /**
     * Check if a planned activity with this name already exists.
     */
    fun isActivityAlreadyPlanned(activity: PlanningActivityDto): Boolean {
        // Matching is by name, not id. Any planned entry whose name equals the activity's name
        // counts, even if the two come from different activities.
        return _uiState.value.plannedActivities.any { planned ->
            planned.activityName == activity.name
        }
    }

    /**
     * Return the planned activities that match the rule's category filter.
     */
    fun getPlannedActivitiesForRule(rule: PlanningRuleDto): List<PlannedActivityEntity> {
        return _uiState.value.plannedActivities.filter { planned ->
            plannedMatchesRule(planned, rule)
        }
    }

    /**
     * Check if a PlannedActivityEntity matches a rule's category filter.
     * Uses the availableActivities list to look up the full DTO and check its categories.
     */
    private fun plannedMatchesRule(planned: PlannedActivityEntity, rule: PlanningRuleDto): Boolean {
        // A rule with no category matches every planned activity.
        val category = rule.category ?: return true
        // Look up the full activity DTO to check its categories
        val activityDto = _uiState.value.availableActivities
            .firstOrNull { it.id == planned.activityId }
        // The category check needs the full activity from availableActivities. If the planned
        // activity's id is not in that list, for example because the activities fetch failed, it
        // never matches a categorised rule.
        return activityDto?.categories?.any { it.id == category.id } ?: false
    }

    /**
     * Return available activities filtered by a specific rule's category.
     */
    fun getAvailableActivitiesForRule(rule: PlanningRuleDto?): List<PlanningActivityDto> {
        // Activities without categories are left out even when there is no rule or the rule has no
        // category.
        val baseFiltered = _uiState.value.availableActivities.filter { it.categories.isNotEmpty() }
        val category = rule?.category ?: return baseFiltered
        return baseFiltered.filter { activity ->
            activity.categories.any { it.id == category.id }
        }
    }

    /**
     * Only clears the error field; the lists and the loading flag stay as they are.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
