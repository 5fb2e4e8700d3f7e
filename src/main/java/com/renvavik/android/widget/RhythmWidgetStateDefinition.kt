/*
 * Gives Glance one DataStore per widget state key, serialized by RhythmWidgetStateSerializer into
 * a file under the app's files directory; each key's store is created once and then reused.
 */
package com.renvavik.android.widget

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.glance.state.GlanceStateDefinition
import java.io.File

object RhythmWidgetStateDefinition : GlanceStateDefinition<RhythmWidgetGlanceState> {

    private const val FILE_NAME = "rhythm_glance_widget_state"

    // Cache DataStore instances per fileKey to avoid multiple active instances
    private val stores = mutableMapOf<String, DataStore<RhythmWidgetGlanceState>>()
    private val lock = Any()

    override suspend fun getDataStore(
        context: Context,
        fileKey: String
    ): DataStore<RhythmWidgetGlanceState> {
        return getOrCreate(context, fileKey)
    }

    override fun getLocation(context: Context, fileKey: String): File {
        // A fileKey of abc maps to filesDir/rhythm_glance_widget_state_abc, so every key has a
        // separate file.
        return File(context.filesDir, "${FILE_NAME}_$fileKey")
    }

    private fun getOrCreate(context: Context, fileKey: String): DataStore<RhythmWidgetGlanceState> =
        synchronized(lock) {
            stores.getOrPut(fileKey) {
                DataStoreFactory.create(
                    serializer = RhythmWidgetStateSerializer,
                    produceFile = { getLocation(context.applicationContext, fileKey) }
                )
            }
        }
}
