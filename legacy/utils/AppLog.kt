/*
 * Appends timestamped lines to the file at logFilePath, which has to be set first. The file is
 * deleted once it grows past maxFileSize bytes.
 */
package com.renvavik.android.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class AppLog {
    companion object {
        var logFilePath = ""
        /**
         * Size limit in bytes, compared against File.length before each append.
         */
        private val maxFileSize = 100000
        private val sdf = SimpleDateFormat("dd/M/yyyy HH:mm:ss")

        fun logEvent(message: String) {
            val currentDateandTime = sdf.format(Date())

            // Any exception is swallowed, so a failed write silently drops the message.
            try {
                val log = File(logFilePath)

                // Start over once the log grows too large
                if (log.length() > maxFileSize)
                    log.delete()

                log.appendText(currentDateandTime + " --> " + message + "\n")
            } catch (ignored: Exception) {
            }
        }
    }
}
