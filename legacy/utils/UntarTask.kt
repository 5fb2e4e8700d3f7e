/*
 * Extracts a tar file into its own parent directory on a background thread and passes the
 * extracted entries to onDone. Any exception during extraction is logged and yields an empty list,
 * so onDone still runs on the main thread through onPostExecute. logTar prefixes messages with
 * "TAR:" and logs only while isLogTar is true.
 */
package com.renvavik.android.utils

import android.content.Context
import android.os.AsyncTask
import com.renvavik.android.activities.log
import com.renvavik.android.models.FileEntry
import java.io.File

class UntarTask(val context: Context, val file: File, val onDone: (tarredFiles: ArrayList<FileEntry>) -> Unit, val fromCache: Boolean = false) : AsyncTask<Void, Void, ArrayList<FileEntry>>() {

    override fun doInBackground(vararg params: Void): ArrayList<FileEntry> {
        var files = ArrayList<FileEntry>()
        val outputDir: File = file.parentFile
        try {
            files = ArrayList(JavaHelper.unTar(context, file, outputDir))
        } catch (e: Exception) {
            log(e.message)
        }
        return files
    }

    override fun onPostExecute(result: ArrayList<FileEntry>) {
        super.onPostExecute(result)
        onDone(result)
    }
}

val isLogTar = true

fun logTar(message: String) {
    if (isLogTar) {
        log("TAR: $message")
    }
}
