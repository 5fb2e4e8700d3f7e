/*
 * Converts a JSON object with string keys "name" and "deviceKey" to DeviceRegistrationResponseDto
 * and back. fromJson reads keys in any order through one shared string adapter and builds the
 * object only after the closing brace. toJson writes both keys in a fixed order.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceRegistrationResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceRegistrationResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "deviceKey")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The capacity of 51 is the exact length of the result: 21 for the prefix, 29 for the class name
   * and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("DeviceRegistrationResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): DeviceRegistrationResponseDto {
    var name: String? = null
    var deviceKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unknown key. If a key repeats,
      // the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> deviceKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceKey",
            "deviceKey", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is caught only here, after the whole object has been read. An explicit null
    // was already rejected inside the loop.
    return DeviceRegistrationResponseDto(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        deviceKey = deviceKey ?: throw Util.missingProperty("deviceKey", "deviceKey", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DeviceRegistrationResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("deviceKey")
    stringAdapter.toJson(writer, value_.deviceKey)
    writer.endObject()
  }
}
