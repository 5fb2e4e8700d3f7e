/*
 * Converts UpdatePlannedActivityRequestDto to and from a JSON object with the single boolean key
 * completed. Reading skips any other key and throws if completed is absent or null, because the
 * property has no default. Writing emits completed as true or false and throws for a null value.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdatePlannedActivityRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdatePlannedActivityRequestDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("completed")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "completed")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("UpdatePlannedActivityRequestDto").append(')')
  }

  override fun fromJson(reader: JsonReader): UpdatePlannedActivityRequestDto {
    @Suppress("NAME_SHADOWING") var completed: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A later duplicate completed key overwrites the earlier one.
        0 -> completed = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("completed", "completed", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: the body {"completed":true,"extra":1} yields completed = true once extra is
    // skipped.
    return UpdatePlannedActivityRequestDto(
        completed = completed ?: throw Util.missingProperty("completed", "completed", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdatePlannedActivityRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("completed")
    booleanAdapter.toJson(writer, value_.completed)
    writer.endObject()
  }
}
