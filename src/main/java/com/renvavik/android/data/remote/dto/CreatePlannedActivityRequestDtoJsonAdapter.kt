/*
 * Reads and writes CreatePlannedActivityRequestDto as a JSON object through Moshi's streaming API.
 * fromJson stores each recognised key in a local variable and builds the DTO once the object ends.
 * It requires activityId and plannedForDate, but timeBlockId may be null or absent. toJson writes
 * all three names in a fixed order.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CreatePlannedActivityRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreatePlannedActivityRequestDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("activityId", "timeBlockId",
      "plannedForDate")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "activityId")

  /**
   * A separate nullable adapter lets timeBlockId carry JSON null without the unexpectedNull check
   * that the other fields get.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "timeBlockId")

  public override fun toString(): String = "GeneratedJsonAdapter(CreatePlannedActivityRequestDto)"

  public override fun fromJson(reader: JsonReader): CreatePlannedActivityRequestDto {
    var activityId: String? = null
    var timeBlockId: String? = null
    var plannedForDate: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> activityId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activityId",
            "activityId", reader)

        // There is no null check here, so an explicit null and a missing timeBlockId both leave
        // the local null and cannot be told apart.
        1 -> timeBlockId = nullableStringAdapter.fromJson(reader)
        2 -> plannedForDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plannedForDate",
            "plannedForDate", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"activityId":"a","plannedForDate":"p"} yields timeBlockId = null, while
    // leaving out plannedForDate throws missingProperty.
    return CreatePlannedActivityRequestDto(
        activityId = activityId ?: throw Util.missingProperty("activityId", "activityId", reader),
        timeBlockId = timeBlockId,
        plannedForDate = plannedForDate ?: throw Util.missingProperty("plannedForDate",
            "plannedForDate", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CreatePlannedActivityRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("activityId")
    stringAdapter.toJson(writer, value_.activityId)
    writer.name("timeBlockId")
    // A null timeBlockId depends on the writer's serializeNulls setting: when it is off the key is
    // dropped, and when it is on a JSON null is written.
    nullableStringAdapter.toJson(writer, value_.timeBlockId)
    writer.name("plannedForDate")
    stringAdapter.toJson(writer, value_.plannedForDate)
    writer.endObject()
  }
}
