package com.renvavik.android.widget

import android.content.Context
import androidx.glance.appwidget.updateAll
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/**
 * WorkManager worker that updates the widget periodically (every 15 minutes).
 * It refreshes the repository's data, then redraws every widget.
 */
class SpecialEventWidgetUpdateWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            // Fetch the latest data through the repository
            SpecialEventDataRepository.getInstance(applicationContext).refresh()
            
            // Redraw every widget instance
            SpecialEventWidget().updateAll(applicationContext)
            
            Result.success()
        } catch (e: Exception) {
            // Any exception from the refresh or the redraw is retried by WorkManager with backoff,
            // so a transient failure never ends the periodic chain.
            Result.retry()
        }
    }

    companion object {
        private const val WORK_NAME = "SpecialEventWidgetUpdate"

        /**
         * Schedules the periodic run, every 15 minutes
         */
        fun schedule(context: Context) {
            // Runs only while a network is connected, since refresh fetches fresh data.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // WorkManager's minimum period is 15 minutes, so it runs at that interval.
            val workRequest = PeriodicWorkRequest.Builder(
                SpecialEventWidgetUpdateWorker::class.java,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS
            )
                .setConstraints(constraints)
                .build()

            // KEEP leaves an already scheduled request untouched, so calling schedule again, for
            // example on every app start, does not reset the 15-minute period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }

        /**
         * Cancels the periodic run
         */
        fun cancel(context: Context) {
            // Cancels by the same unique name used in schedule; nothing else identifies this work.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
