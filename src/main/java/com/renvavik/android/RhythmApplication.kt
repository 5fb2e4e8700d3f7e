package com.renvavik.android

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class RhythmApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
