/*
 * Maps a signed count of days to a countdown bucket: past, today, tomorrow, or a rounded-down
 * number of days, weeks or months.
 */
package com.renvavik.android.widget

sealed class CountdownValue {
    object Past : CountdownValue()
    object Today : CountdownValue()
    object Tomorrow : CountdownValue()
    data class Days(val days: Int) : CountdownValue()
    data class Weeks(val weeks: Int) : CountdownValue()
    data class Months(val months: Int) : CountdownValue()

    companion object {
        /**
         * Division truncates, so 20 days gives Weeks(2) and 75 gives Months(2); 13 is the largest
         * count that stays in Days.
         */
        fun from(daysUntil: Int): CountdownValue = when {
            daysUntil < 0 -> Past
            daysUntil == 0 -> Today
            daysUntil == 1 -> Tomorrow
            daysUntil < 14 -> Days(daysUntil)
            daysUntil < 60 -> Weeks(daysUntil / 7)
            else -> Months(daysUntil / 30)
        }
    }
}
