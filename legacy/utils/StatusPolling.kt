/*
 * Polls DownloadManager once a second for one download id and reports the outcome to a
 * FileDownloaded callback on the UI thread. startPolling resets the retry counter and starts a
 * fixed-rate timer. Each tick reads the download's status and reason. Success, failure, pause, too
 * many pending ticks and an unknown id each call stopPolling before reporting. The context must be
 * an AppCompatActivity, since results are posted through runOnUiThread. stopPolling cancels and
 * drops the timer and clears isRunning, so callers can also use it to abandon polling.
 */
package com.renvavik.android.utils

import android.app.DownloadManager
import android.app.DownloadManager.STATUS_FAILED
import android.app.DownloadManager.STATUS_PAUSED
import android.app.DownloadManager.STATUS_PENDING
import android.app.DownloadManager.STATUS_RUNNING
import android.app.DownloadManager.STATUS_SUCCESSFUL
import android.content.Context
import android.content.Context.DOWNLOAD_SERVICE
import androidx.appcompat.app.AppCompatActivity
import com.renvavik.android.activities.log
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class StatusPolling(val context: Context) {

    var timer: Timer? = null
    var isRunning = false
    var maxRetryCount = 10
    /**
     * Counts PENDING ticks since startPolling; RUNNING ticks do not reset it.
     */
    var retryCount = 0

    fun startPolling(id: Long, callback: FileDownloaded) {
        isRunning = true
        retryCount = 0
        // The tick body runs on the timer's own thread, not the UI thread; with daemon = false
        // that thread lasts until cancel.
        timer = fixedRateTimer(name = "StatusPolling", daemon = false, period = 1000) {
            val downloadManagerQuery = DownloadManager.Query()
            downloadManagerQuery.setFilterById(id)
            val downloadManager = context.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val cursor = downloadManager.query(downloadManagerQuery)
            // If the id is no longer known to DownloadManager the cursor is empty; polling then
            // stops and the download is reported as failed.
            if (cursor.moveToFirst()) {
                // The reason is read on every tick but passed on only for FAILED and PAUSED.
                val errorCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                log("StatusPolling: Status = ${statusString(status)}")
                try {
                    // STATUS_RUNNING and any other status match no branch, so polling simply
                    // continues.
                    when (status) {
                        STATUS_SUCCESSFUL -> {
                            stopPolling()
                            (context as AppCompatActivity).runOnUiThread {
                                Prefs.checkFilesLocation(context)
                                callback.onSuccess()
                            }
                        }
                        STATUS_FAILED,
                        STATUS_PAUSED -> {
                            // A paused download counts as failed and is removed from
                            // DownloadManager, so it is not resumed later.
                            stopPolling()
                            downloadManager.remove(id)
                            (context as AppCompatActivity).runOnUiThread {
                                callback.onFailure(errorCode)
                            }
                        }
                        STATUS_PENDING -> {
                            // With maxRetryCount 10, the tenth PENDING tick (about ten seconds)
                            // gives up and reports 408.
                            retryCount++
                            if (retryCount >= maxRetryCount) {
                                stopPolling()
                                downloadManager.remove(id)
                                (context as AppCompatActivity).runOnUiThread {
                                    callback.onFailure(408)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions are only logged, so one bad tick does not end the timer thread.
                    log("DOWNLOAD ERROR: ${e.message}")
                }
            } else {
                stopPolling()
                (context as AppCompatActivity).runOnUiThread {
                    callback.onFailure(DownloadManager.ERROR_UNKNOWN)
                }
            }
            // Runs on every tick, including stopping ones, because cancel does not interrupt the
            // tick already in progress.
            cursor.close()
        }
    }

    fun stopPolling() {
        timer?.cancel()
        timer = null
        isRunning = false
    }

    /**
     * Gives a readable label for the log line; other codes print as the raw number.
     */
    fun statusString(status: Int): String = when (status) {
        STATUS_FAILED -> "FAILED"
        STATUS_PAUSED -> "PAUSED"
        STATUS_PENDING -> "PENDING"
        STATUS_RUNNING -> "RUNNING"
        STATUS_SUCCESSFUL -> "SUCCESS"
        else -> "$status"
    }
}
