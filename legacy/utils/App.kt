/*
 * Application subclass that stores itself in a static field when constructed. On create it points
 * AppLog at log.txt in the internal files directory and starts Flurry analytics with logging
 * enabled.
 */
package com.renvavik.android.utils

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.flurry.android.FlurryAgent

class App : MultiDexApplication() {

    companion object {
        private var instance: MultiDexApplication? = null

        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    init {
        // Set during construction, so applicationContext works once the object exists; any earlier
        // call throws from !!.
        App.instance = this
    }

    override fun onCreate() {
        super.onCreate()

        AppLog.logFilePath = this.filesDir.absolutePath + "/log.txt"

        FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, Config.flurryKey)
    }
}
