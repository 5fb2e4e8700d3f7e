/*
 * Keeps a process-wide queue of download requests that runs one at a time through the system
 * DownloadManager. The head of the queue is the active download. popQueue enqueues it, stores its
 * id in currentDownloadId and starts status polling. cancelDownload either aborts the active
 * download and moves on, or just drops a waiting entry.
 */
package com.renvavik.android.utils

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.util.Log
import android.view.View
import com.renvavik.android.activities.log

object Me {
    var name: String? = null
    var statusPolling: StatusPolling? = null
    val ids = ArrayList<Long>()
    val queue = ArrayList<QueueItem>()
    var viewMap = HashMap<String, View>()

    fun cancelDownload(context: Context, filename: String) {
        Log.v("download_logs", "cancelled" + filename)
        // Only the first entry with a matching filename is removed; an unknown filename does
        // nothing.
        val index = queue.indexOfFirst { item -> item.filename == filename }
        if (index != -1) {
            // The head of the queue is the running download: stop it and start the next one
            if (index == 0 && currentDownloadId != null) {
                val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                currentDownloadId?.let { manager.remove(it) }
                queue.removeAt(0)
                popQueue(context)
            } else {
                val i = queue.indexOfFirst { item -> item.filename == filename }
                if (i != -1) {
                    queue.removeAt(i)
                }
            }
        }
    }

    fun popQueue(context: Context) {
        // The head is enqueued but stays in the queue while it downloads; an empty queue does
        // nothing.
        if (queue.size > 0) {
            log("Pop queue")
            val item = queue[0]
            val onComplete = item.onComplete
            context.registerReceiver(emptyReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            try {
                currentDownloadId = manager.enqueue(item.request)
                currentDownloadId?.let { startPolling(context, it, onComplete) }
            } catch (e: Exception) {
                log(e.message)
                // The item can't be downloaded: it leaves the queue, so the next one starts.
                currentDownloadId = null
                queue.removeAt(0)
                // The recursion skips consecutive failing items until one enqueues or the queue is
                // empty.
                popQueue(context)
            }

        }
    }

    private fun startPolling(context: Context, id: Long, callback: FileDownloaded?) {
        // Stopping first leaves only one StatusPolling active, so the poller for an earlier id is
        // halted.
        stopPolling()

        statusPolling = StatusPolling(context)
        statusPolling?.startPolling(id, callback)
    }

    private fun stopPolling() {
        statusPolling?.stopPolling()
    }

}
