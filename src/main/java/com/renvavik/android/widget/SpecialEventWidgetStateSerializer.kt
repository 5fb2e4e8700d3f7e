/*
 * Reads and writes widget state as JSON text for DataStore, using Moshi's reflection-based Kotlin
 * adapters. A failed read falls back to the empty state, while a failed write is rethrown as
 * CorruptionException.
 */
package com.renvavik.android.widget

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.InputStream
import java.io.OutputStream

/**
 * Serializer for Special Event widget state.
 */
object SpecialEventWidgetStateSerializer : Serializer<SpecialEventWidgetState> {

    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    override val defaultValue: SpecialEventWidgetState = SpecialEventWidgetState.Empty

    override suspend fun readFrom(input: InputStream): SpecialEventWidgetState {
        return try {
            val json = input.bufferedReader().readText()
            val state = moshi.adapter(SpecialEventWidgetStateJson::class.java).fromJson(json)
            // A JSON literal null gives a null state, which also falls back to the empty default.
            state?.toDomain() ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }

    override suspend fun writeTo(t: SpecialEventWidgetState, output: OutputStream) {
        try {
            val json = t.toJson()
            val adapter = moshi.adapter(SpecialEventWidgetStateJson::class.java)
            output.bufferedWriter().use { it.write(adapter.toJson(json)) }
        } catch (e: Exception) {
            throw CorruptionException("Cannot write SpecialEventWidgetState", e)
        }
    }
}
