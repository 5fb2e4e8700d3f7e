package com.renvavik.android.ui.screens.today

import com.renvavik.android.data.remote.dto.ServerTimeBlockResponseDto

/**
 * Minimal UI state for Today.
 * The source of truth is the list of ServerTimeBlockResponseDto.
 */
data class TodayUiState(
    val isLoading: Boolean = false,
    val timeBlocks: List<ServerTimeBlockResponseDto> = emptyList(),
    val error: String? = null,
    val lastRefresh: Long = 0L,
    val isUsingCache: Boolean = false,
    val isDebugMode: Boolean = false,
    // Current unplanned count. Used for banner visibility.
    val unplannedCount: Int = 0,
    // Planned counter
    val plannedCount: Int = 0
)
