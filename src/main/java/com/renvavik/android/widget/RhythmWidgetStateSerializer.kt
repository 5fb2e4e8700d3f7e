/*
 * Persists the widget's Glance state for a DataStore as JSON text through Moshi. Writing maps the
 * state to its JSON mirror and encodes it. Reading decodes the text and maps it back, falling back
 * to the empty state on any failure. A failed write is rethrown as a CorruptionException that
 * wraps the cause.
 */
package com.renvavik.android.widget

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.InputStream
import java.io.OutputStream

internal object RhythmWidgetStateSerializer : Serializer<RhythmWidgetGlanceState> {

    /**
     * KotlinJsonAdapterFactory lets Moshi build adapters for the Kotlin data classes by
     * reflection.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    override val defaultValue: RhythmWidgetGlanceState = RhythmWidgetGlanceState.Empty

    // Unreadable or missing data falls back to the empty state.
    override suspend fun readFrom(input: InputStream): RhythmWidgetGlanceState {
        return try {
            val json = input.bufferedReader().readText()
            val adapter = moshi.adapter(RhythmWidgetStateJson::class.java)
            val parsed = adapter.fromJson(json)
            // A JSON null literal makes fromJson return null, which also yields the empty state.
            parsed?.toDomain() ?: defaultValue
        } catch (_: Exception) {
            defaultValue
        }
    }

    override suspend fun writeTo(
        t: RhythmWidgetGlanceState,
        output: OutputStream
    ) {
        try {
            val json = moshi.adapter(RhythmWidgetStateJson::class.java)
                .toJson(t.toJson())
            // use flushes and closes the writer, so the buffered text reaches the output stream.
            output.bufferedWriter().use { writer ->
                writer.write(json)
            }
        } catch (e: Exception) {
            throw CorruptionException("Cannot write RhythmWidgetGlanceState", e)
        }
    }
}
