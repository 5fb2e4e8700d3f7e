package com.renvavik.android.ui.screens.planning

import com.renvavik.android.data.local.entity.PlannedActivityEntity
import com.renvavik.android.data.remote.dto.PlanningActivityDto
import com.renvavik.android.data.remote.dto.PlanningRuleDto

import java.time.LocalDate

/**
 * UI State for planning screen
 */
data class PlanningUiState(
    val isLoading: Boolean = false,
    val availableActivities: List<PlanningActivityDto> = emptyList(),
    val planningRules: List<PlanningRuleDto> = emptyList(),
    val plannedActivities: List<PlannedActivityEntity> = emptyList(),
    val selectedDate: LocalDate = LocalDate.now(),
    val error: String? = null,
    val isUsingCache: Boolean = false
)
