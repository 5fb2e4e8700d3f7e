package com.renvavik.android.domain.model

import java.util.UUID

/**
 * Domain models for the Rhythm application.
 *
 * These models represent the structure of time blocks, tasks, and other
 * domain entities in the planning system.
 */

data class TimeBlock(
    val id: UUID,
    val name: String,
    val startTime: String,
    val endTime: String,
    val repetition: String,
    val weekDay: Int?,
    val eventType: EventType?,
    val tasks: List<Task>
) {
    /**
     * Derived on every read from the raw repetition string, so unknown values show as CUSTOM while
     * the raw text is kept.
     */
    val repetitionType: RepetitionType
        get() = RepetitionType.fromString(repetition)
}
