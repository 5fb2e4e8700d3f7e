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
 * ウィジェットを定期的（15分ごと）に更新する WorkManager Worker。
 * リポジトリのデータを更新してから、全ウィジェットを再描画する。
 */
class SpecialEventWidgetUpdateWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            // 1. 最新のデータをリポジトリから取得
            SpecialEventDataRepository.getInstance(applicationContext).refresh()
            
            // 2. インスタンス化して全ウィジェットをUI更新
            val widget = SpecialEventWidget()
            widget.updateAll(applicationContext)
            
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
         * 15分ごとの定期実行を予約する
         */
        fun schedule(context: Context) {
            // Runs only while a network is connected, since refresh fetches fresh data.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // WorkManagerの下限は15分なので、15分間隔で実行。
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
         * 定期実行をキャンセルする
         */
        fun cancel(context: Context) {
            // Cancels by the same unique name used in schedule; nothing else identifies this work.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
