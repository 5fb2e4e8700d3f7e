/*
 * Reads and writes PlannedActivityResponseDto as a JSON object with five keys. Nested values go
 * through adapters fetched once from the Moshi instance at construction. fromJson keeps one
 * nullable local per key, fills each local as its key arrives, skips unknown keys and checks for
 * completeness only after endObject. Only timeBlock may be null or absent. Every other key must be
 * present and non-null, or an exception built by Util is thrown.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlannedActivityResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlannedActivityResponseDto>() {
  /**
   * The positions 0 to 4 returned by selectName drive the when branches below, so adding or
   * reordering keys means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "activity", "timeBlock",
      "plannedForDate", "completed")

  /**
   * Shared by the two string keys, id and plannedForDate.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val planningActivityDtoAdapter: JsonAdapter<PlanningActivityDto> =
      moshi.adapter(PlanningActivityDto::class.java, emptySet(), "activity")

  private val nullableTimeBlockInfoDtoAdapter: JsonAdapter<TimeBlockInfoDto?> =
      moshi.adapter(TimeBlockInfoDto::class.java, emptySet(), "timeBlock")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "completed")

  /**
   * 48 = 21 for the prefix + 26 for the class name + 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("PlannedActivityResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): PlannedActivityResponseDto {
    var id: String? = null
    var activity: PlanningActivityDto? = null
    var timeBlock: TimeBlockInfoDto? = null
    var plannedForDate: String? = null
    var completed: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> activity = planningActivityDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("activity", "activity", reader)
        // There is no null check here. An explicit JSON null and an absent key both leave
        // timeBlock null.
        2 -> timeBlock = nullableTimeBlockInfoDtoAdapter.fromJson(reader)
        3 -> plannedForDate = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("plannedForDate", "plannedForDate", reader)
        4 -> completed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("completed",
            "completed", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consuming both the name and its whole value, even a nested object or array, leaves the
          // reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object with id, activity and plannedForDate but no "completed" key passes
    // the loop and fails here with a missing-property error.
    return PlannedActivityResponseDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        activity = activity ?: throw Util.missingProperty("activity", "activity", reader),
        timeBlock = timeBlock,
        plannedForDate = plannedForDate ?: throw Util.missingProperty("plannedForDate",
            "plannedForDate", reader),
        completed = completed ?: throw Util.missingProperty("completed", "completed", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PlannedActivityResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("activity")
    planningActivityDtoAdapter.toJson(writer, value_.activity)
    writer.name("timeBlock")
    nullableTimeBlockInfoDtoAdapter.toJson(writer, value_.timeBlock)
    writer.name("plannedForDate")
    stringAdapter.toJson(writer, value_.plannedForDate)
    writer.name("completed")
    booleanAdapter.toJson(writer, value_.completed)
    writer.endObject()
  }
}
