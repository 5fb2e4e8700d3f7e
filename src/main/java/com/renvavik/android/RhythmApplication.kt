/*
 * Marks the application as Hilt's root, and onCreate only calls the superclass.
 */
package com.renvavik.android

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class RhythmApplication : Hilt_RhythmApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
