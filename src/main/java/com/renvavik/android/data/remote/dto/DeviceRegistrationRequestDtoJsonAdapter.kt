/*
 * Maps DeviceRegistrationRequestDto to and from a two-key JSON object using Moshi. fromJson
 * accepts the keys in any order and skips unknown ones. It builds the DTO only after the object
 * closes. toJson writes token and then name.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DeviceRegistrationRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceRegistrationRequestDto>() {
  /**
   * selectName returns 0 for token and 1 for name, which matches the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  public override fun toString(): String = "GeneratedJsonAdapter(DeviceRegistrationRequestDto)"

  public override fun fromJson(reader: JsonReader): DeviceRegistrationRequestDto {
    var token: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for either key throws unexpectedNull straight away, before the rest of the
        // object is read.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)

        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key never appeared, its local is still null and missingProperty throws; for example,
    // {"token":"t"} alone fails on name.
    return DeviceRegistrationRequestDto(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DeviceRegistrationRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
