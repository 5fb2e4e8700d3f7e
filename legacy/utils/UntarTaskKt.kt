@file:JvmName("UntarTaskKt")

package com.renvavik.android.utils

import com.renvavik.android.activities.log

val isLogTar = true

/**
 * Prefixes messages with TAR and logs them only while isLogTar is true.
 */
fun logTar(message: String) {
    if (isLogTar) {
        log("TAR: $message")
    }
}
