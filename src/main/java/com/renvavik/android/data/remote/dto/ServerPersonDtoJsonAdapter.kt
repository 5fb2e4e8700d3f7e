/*
 * Converts ServerPersonDto to and from JSON with Moshi, treating id, name and emoji as required
 * non-null strings. Keys are matched by their index in a name table, and unknown keys are skipped.
 * An explicit null or a missing key throws.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServerPersonDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerPersonDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "emoji")
    /**
     * One String adapter serves all three fields, since each of them is a non-null string.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String = "GeneratedJsonAdapter(ServerPersonDto)"

    override fun fromJson(reader: JsonReader): ServerPersonDto {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var emoji: String? = null
        while (reader.hasNext()) {
            // The indices 0, 1 and 2 follow the options order, and -1 marks an unlisted key.
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    emoji = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emoji", "emoji", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run only after endObject, so the keys may appear in any order. An object
        // holding only id and name fails here on emoji.
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (name == null) throw Util.missingProperty("name", "name", reader)
        if (emoji == null) throw Util.missingProperty("emoji", "emoji", reader)
        return ServerPersonDto(id = id, name = name, emoji = emoji)
    }

    override fun toJson(writer: JsonWriter, value_: ServerPersonDto?) {
        // Only non-null values are accepted. Wrap the adapter in nullSafe to write null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("emoji")
        stringAdapter.toJson(writer, value_.emoji)
        writer.endObject()
    }
}
