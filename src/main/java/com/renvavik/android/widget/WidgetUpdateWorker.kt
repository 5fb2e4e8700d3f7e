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
 * Refreshes the rhythm widget's data every 15 minutes through WorkManager, then redraws every
 * placed RhythmWidget.
 */
class WidgetUpdateWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            // The data is refreshed before the redraw so that the widgets read the new data, not
            // the old.
            WidgetDataRepositoryHolder.getInstance(applicationContext).refresh()
            RhythmWidget().updateAll(applicationContext)
            Result.success()
        } catch (e: Exception) {
            // Any failure asks WorkManager to retry with backoff instead of failing, so a missed
            // refresh is tried again.
            Result.retry()
        }
    }

    companion object {
        private const val WORK_NAME = "RhythmWidgetUpdate"

        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // This is the shortest period WorkManager allows (15 minutes), and runs happen only
            // while a network is connected.
            val workRequest = PeriodicWorkRequest.Builder(WidgetUpdateWorker::class.java, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }

        /**
         * This must use the same unique name as schedule, or it would cancel nothing.
         */
        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
