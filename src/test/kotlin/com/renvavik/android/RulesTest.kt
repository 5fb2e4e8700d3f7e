/*
 * Checks two pure rules directly, without a screen: how CountdownValue.from turns a day count into
 * Past, Days, Weeks or Months, and which scanned setup codes parseScannedCode rejects.
 */
package com.renvavik.android

import com.renvavik.android.ui.screens.onboarding.parseScannedCode
import com.renvavik.android.widget.CountdownValue
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the screens rest on, where the screen tests don't reach them. */
class RulesTest {
    /**
     * Boundaries: -1 gives Past, 13 stays Days(13), 14 becomes Weeks(2), 59 is still whole weeks,
     * Weeks(8), and 60 becomes Months(2).
     */
    @Test fun countdownTurnsFromDaysToWeeksAtTwoWeeksAndToMonthsAtSixtyDays() {
        assertEquals(
            listOf(CountdownValue.Past, CountdownValue.Days(13), CountdownValue.Weeks(2), CountdownValue.Weeks(8), CountdownValue.Months(2)),
            listOf(-1, 13, 14, 59, 60).map(CountdownValue::from),
        )
    }

    @Test fun aSetupCodeNeedsAKnownModeAUrlAndAToken() {
        // Each code breaks one rule (unknown mode, empty url, no token), so each must parse to
        // null.
        fun code(url: String, token: String, mode: String) = """{"url": "$url", "token": "$token", "mode": "$mode"}"""
        assertEquals(
            listOf(null, null, null),
            listOf(code("http://thuis:8080", "abc", "beheerder"), code("", "abc", "recipient"), """{"url": "http://thuis:8080", "mode": "recipient"}""").map(::parseScannedCode),
        )
    }
}
