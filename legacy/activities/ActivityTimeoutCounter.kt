/*
 * A singleton holding two mutable timing values that any caller can read or change.
 */
package com.renvavik.android.activities

object ActivityTimeoutCounter
{
    // Evaluates to 600000, which is ten minutes if read as milliseconds.
    var minimumTimePassedAfterViewingSomething = 1000 * 60 * 10
    var justViewedSomethingTime : Long = 0L
}
