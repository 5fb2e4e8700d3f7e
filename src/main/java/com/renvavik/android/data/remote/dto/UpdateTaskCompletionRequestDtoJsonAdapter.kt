/*
 * Reads and writes UpdateTaskCompletionRequestDto as a JSON object with a single "completed" key,
 * and hands the boolean value itself to the Boolean adapter obtained from Moshi. fromJson accepts
 * keys in any order, skips unknown ones and throws when "completed" is null or absent. toJson
 * writes just that key and rejects a null DTO unless wrapped with nullSafe().
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdateTaskCompletionRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateTaskCompletionRequestDto>() {
  /**
   * selectName returns 0 for "completed" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("completed")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "completed")

  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("UpdateTaskCompletionRequestDto").append(')') }

  public override fun fromJson(reader: JsonReader): UpdateTaskCompletionRequestDto {
    // Kept nullable until the loop ends so that an absent key can be told apart from false; for
    // input {"completed":true,"completed":false} the last value wins and the result is false.
    var completed: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> completed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("completed",
            "completed", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UpdateTaskCompletionRequestDto(
        completed = completed ?: throw Util.missingProperty("completed", "completed", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateTaskCompletionRequestDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("completed")
    booleanAdapter.toJson(writer, value_.completed)
    writer.endObject()
  }
}
