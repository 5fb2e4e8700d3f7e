/*
 * Bundles a queued download's file name, request, completion handler and optional view.
 */
package com.renvavik.android.utils

import android.app.DownloadManager
import android.view.View

class QueueItem(val filename: String, val request: DownloadManager.Request, val onComplete: FileDownloaded, var view: View?) {
}
