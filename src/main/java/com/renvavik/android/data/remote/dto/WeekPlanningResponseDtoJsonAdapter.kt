/*
 * Reads and writes WeekPlanningResponseDto as a JSON object whose "timeBlocks" array is parsed and
 * written element by element by the list adapter Moshi supplies for ServerTimeBlockResponseDto.
 * fromJson ignores extra keys and keeps the last value if "timeBlocks" repeats. It throws when the
 * list is null or never appears, while an empty array yields an empty list. toJson writes only
 * that key and rejects a null DTO.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class WeekPlanningResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WeekPlanningResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("timeBlocks")

  /**
   * Built once per adapter from the parameterized List type; "timeBlocks" is passed so that
   * failures name this property.
   */
  private val listOfServerTimeBlockResponseDtoAdapter:
      JsonAdapter<List<ServerTimeBlockResponseDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ServerTimeBlockResponseDto::class.java), emptySet(), "timeBlocks")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("WeekPlanningResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): WeekPlanningResponseDto {
    var timeBlocks: List<ServerTimeBlockResponseDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> timeBlocks = listOfServerTimeBlockResponseDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("timeBlocks", "timeBlocks", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The object is closed before the missing-key check, so input {} is fully consumed and then
    // fails.
    reader.endObject()
    return WeekPlanningResponseDto(
        timeBlocks = timeBlocks ?: throw Util.missingProperty("timeBlocks", "timeBlocks", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WeekPlanningResponseDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timeBlocks")
    listOfServerTimeBlockResponseDtoAdapter.toJson(writer, value_.timeBlocks)
    writer.endObject()
  }
}
