package com.renvavik.android.widget

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.time.LocalDate

/**
 * Glance state definition for the Special Events widget.
 */
object SpecialEventWidgetStateDefinition : GlanceStateDefinition<SpecialEventWidgetState> {

    private const val FILE_NAME = "special_event_widget_state"

    /**
     * DataStore allows only one active instance per file in a process, so stores are cached for
     * the process lifetime and reused for repeat keys.
     */
    private val stores = mutableMapOf<String, DataStore<SpecialEventWidgetState>>()
    private val lock = Any()

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<SpecialEventWidgetState> {
        return getOrCreate(context, fileKey)
    }

    override fun getLocation(context: Context, fileKey: String): File {
        // A key of abc resolves to special_event_widget_state_abc in the app's files directory.
        return File(context.filesDir, "${FILE_NAME}_$fileKey")
    }

    private fun getOrCreate(context: Context, fileKey: String): DataStore<SpecialEventWidgetState> {
        // The lock makes the lookup and creation one step, so two concurrent callers can't each
        // build a store for the same file.
        return synchronized(lock) {
            stores.getOrPut(fileKey) {
                DataStoreFactory.create(
                    serializer = SpecialEventWidgetStateSerializer,
                    produceFile = { getLocation(context.applicationContext, fileKey) }
                )
            }
        }
    }
}

fun SpecialEventWidgetState.toJson(): SpecialEventWidgetStateJson {
    return SpecialEventWidgetStateJson(
        events = events.map {
            SpecialEventJson(
                id = it.id,
                name = it.name,
                date = it.date.toString(),
                emoji = it.emoji,
                persons = it.persons.map { p -> WidgetPersonJson(p.id, p.name, p.emoji) },
            )
        },
        lastUpdated = lastUpdated,
    )
}

fun SpecialEventWidgetStateJson.toDomain(): SpecialEventWidgetState {
    return SpecialEventWidgetState(
        events = events.mapNotNull { json ->
            try {
                SpecialEvent(
                    id = json.id,
                    name = json.name,
                    date = LocalDate.parse(json.date),
                    emoji = json.emoji,
                    persons = json.persons.map { p ->
                        WidgetPerson(id = p.id, name = p.name, emoji = p.emoji)
                    },
                )
            } catch (_: Exception) {
                null
            }
        },
        lastUpdated = lastUpdated,
    )
}
