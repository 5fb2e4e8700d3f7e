/*
 * Holds the special events one screen shows, empty by default.
 */
package com.renvavik.android.ui.screens.special

import com.renvavik.android.widget.SpecialEvent

data class SpecialEventsUiState(
    val events: List<SpecialEvent> = emptyList()
)
