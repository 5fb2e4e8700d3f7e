package com.renvavik.android.widget

/**
 * State for the Special Events widget.
 */
data class SpecialEventWidgetState(
    val events: List<SpecialEvent> = emptyList(),
    val lastUpdated: Long = 0L,
) {
    companion object {
        /**
         * Shared default of no events and lastUpdated 0, used when stored state is missing or
         * unreadable.
         */
        val Empty = SpecialEventWidgetState()
    }
}
