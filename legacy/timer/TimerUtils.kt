/*
 * Turns milliseconds into text: minutes appear only when nonzero, seconds get two digits once
 * minutes show, and hundredths come last. The two modes differ only in the separator before the
 * hundredths. Example: 65430 gives 1:05.43, and 5430 gives 5.43.
 */
package com.renvavik.android.timer

object TimerUtils {
    fun formatMillis(timerMillis: Int, useTimerFormatting: Boolean = false): String {
        val millis = timerMillis / 10 % 100
        val sec = timerMillis / 1000 % 60
        val min = timerMillis / (60 * 1000) % 60
        val millisFormat: String
        val secFormat: String
        val minFormat: String
        if (useTimerFormatting) {
            millisFormat = String.format(" : %02d", millis)
            secFormat = String.format(if (sec < 10 && min == 0) "%01d" else "%02d", sec)
            minFormat = if (min == 0) "" else String.format(if (min < 10) "%01d:" else "%d:", min)
        } else {
            millisFormat = String.format(".%02d", millis)
            secFormat = String.format(if (sec < 10 && min == 0) "%01d" else "%02d", sec)
            minFormat = if (min == 0) "" else String.format(if (min < 10) "%01d:" else "%d:", min)
        }

        return "$minFormat$secFormat$millisFormat"
    }
}
