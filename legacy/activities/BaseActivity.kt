/*
 * Tracks launches from the resume of activities built on this base. Any screen other than
 * MainActivity stamps a shared just-viewed time. MainActivity counts a launch only when more than
 * the minimum gap has passed since that stamp. The companion keeps a process-wide popup flag,
 * which is cleared on each resume, and a helper that stores when a dialog was last shown.
 */
package com.renvavik.android.activities

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.renvavik.android.utils.AppLog
import com.renvavik.android.utils.Prefs

open class BaseActivity : AppCompatActivity() {

    override fun onResume() {
        handleResume()
        super.onResume()
    }

    private fun shouldSetJustViewedSomething() = this !is MainActivity

    private fun shouldConsiderShowingNewsOrTips() = this is MainActivity

    private fun handleResume() {

        // Because each resume clears this flag, it stays true only after MainActivity has just
        // counted a launch beyond the first.
        shouldMonitorPopupData = false

        if (shouldSetJustViewedSomething()) {
            ActivityTimeoutCounter.justViewedSomethingTime = System.currentTimeMillis()
        }

        if (shouldConsiderShowingNewsOrTips()) {

            if (System.currentTimeMillis() - ActivityTimeoutCounter.justViewedSomethingTime
                > ActivityTimeoutCounter.minimumTimePassedAfterViewingSomething) {

                // Update launch data
                Prefs(this).onLaunched()

                // Restamping here keeps a quick second resume of MainActivity from counting
                // another launch.
                ActivityTimeoutCounter.justViewedSomethingTime = System.currentTimeMillis()

                if (Prefs(this).launchCount > 1) {
                    shouldMonitorPopupData = true
                }

                AppLog.logEvent("Launch, counter is: " + Prefs(this).launchCount)
            }
        }
    }

    companion object ForegroundHelper {
        var shouldMonitorPopupData = false

        fun updateLastDialogShown(ctx: Context) {
            Prefs(ctx).lastDialogShown = System.currentTimeMillis()
        }
    }
}
