/*
 * Converts CaregiverConnectResponseDto to and from a JSON object using Moshi's streaming reader
 * and writer. fromJson reads the object key by key and keeps each known key's string in a local
 * variable. It builds the DTO only once the whole object has been read, so the order of keys in
 * the input does not matter. One String adapter serves all four fields, and toJson writes them
 * back in a fixed order.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CaregiverConnectResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CaregiverConnectResponseDto>() {
  /**
   * selectName returns the index of a name in this list, so the numbers in the when branches of
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("caregiverId", "caregiverName",
      "caregiverEmail", "sessionToken")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "caregiverId")

  public override fun toString(): String = "GeneratedJsonAdapter(CaregiverConnectResponseDto)"

  public override fun fromJson(reader: JsonReader): CaregiverConnectResponseDto {
    var caregiverId: String? = null
    var caregiverName: String? = null
    var caregiverEmail: String? = null
    var sessionToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once with unexpectedNull, while a key that never appears
        // is caught after the loop by missingProperty.
        0 -> caregiverId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("caregiverId",
            "caregiverId", reader)

        1 -> caregiverName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("caregiverName",
            "caregiverName", reader)

        2 -> caregiverEmail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("caregiverEmail",
            "caregiverEmail", reader)

        3 -> sessionToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionToken",
            "sessionToken", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its value must both be skipped so the reader ends up at the next key; a
          // nested object or array is consumed whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A local that is still null means its key was absent, so construction throws missingProperty
    // naming that key; a duplicated key keeps the last value read.
    return CaregiverConnectResponseDto(
        caregiverId = caregiverId ?: throw Util.missingProperty("caregiverId", "caregiverId",
            reader),
        caregiverName = caregiverName ?: throw Util.missingProperty("caregiverName",
            "caregiverName", reader),
        caregiverEmail = caregiverEmail ?: throw Util.missingProperty("caregiverEmail",
            "caregiverEmail", reader),
        sessionToken = sessionToken ?: throw Util.missingProperty("sessionToken", "sessionToken",
            reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CaregiverConnectResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("caregiverId")
    stringAdapter.toJson(writer, value_.caregiverId)
    writer.name("caregiverName")
    stringAdapter.toJson(writer, value_.caregiverName)
    writer.name("caregiverEmail")
    stringAdapter.toJson(writer, value_.caregiverEmail)
    writer.name("sessionToken")
    stringAdapter.toJson(writer, value_.sessionToken)
    writer.endObject()
  }
}
