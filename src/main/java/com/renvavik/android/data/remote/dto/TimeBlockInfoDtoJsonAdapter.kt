/*
 * Converts TimeBlockInfoDto to and from a JSON object holding the string keys id and name, both
 * read and written through one shared String adapter. Reading skips unknown keys, lets a repeated
 * key overwrite the earlier value, and throws if either key is missing or explicitly null. Writing
 * always emits both keys.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TimeBlockInfoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TimeBlockInfoDto>() {
  /**
   * Index 0 selects id and index 1 selects name in the branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TimeBlockInfoDto").append(')')
  }

  override fun fromJson(reader: JsonReader): TimeBlockInfoDto {
    @Suppress("NAME_SHADOWING") var id: String? = null
    @Suppress("NAME_SHADOWING") var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // An unlisted name needs both the name and its value consumed so the loop resumes at the
          // next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TimeBlockInfoDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TimeBlockInfoDto?) {
    // A null value throws rather than producing JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
