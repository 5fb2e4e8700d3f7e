/*
 * Holds a dated special event and works out its countdown from today's date in the device's
 * default time zone.
 */
package com.renvavik.android.widget

import java.time.LocalDate
import java.time.temporal.ChronoUnit

data class SpecialEvent(
    val id: String,
    val name: String,
    val date: LocalDate,
    val emoji: String,
    val persons: List<WidgetPerson> = emptyList()
) {
    fun countdown(): CountdownValue {
        val today = LocalDate.now()
        // Negative once the date has passed, so yesterday gives -1.
        val days = ChronoUnit.DAYS.between(today, date).toInt()
        return CountdownValue.from(days)
    }
}
