/*
 * Groups a list of time blocks into a single planning value.
 */
package com.renvavik.android.domain.model

data class WeekPlanning(
    val timeBlocks: List<TimeBlock>
)
