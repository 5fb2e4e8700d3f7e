/*
 * Converts PlanningRuleDto to and from JSON with Moshi. Reading walks the object once and matches
 * each key against a fixed name table. Each value is decoded with a per-type adapter that Moshi
 * supplies at construction. Unknown keys are skipped, so extra server fields do not stop parsing.
 * Writing emits all seven keys in declaration order.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlanningRuleDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlanningRuleDto>() {

    /**
     * The order of these names sets the indices used in fromJson: "id" is 0 and "timeBlock" is 6.
     * Reordering the names without changing the when branches would put values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "dayOfWeek", "requiredCount", "repetition", "category", "timeBlock"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * javaObjectType gives the adapter for the boxed Integer, which can return null. The primitive
     * int adapter used for requiredCount cannot.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "dayOfWeek")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "requiredCount")
    private val nullablePlanningCategoryDtoAdapter: JsonAdapter<PlanningCategoryDto?> = moshi.adapter(PlanningCategoryDto::class.java, emptySet(), "category")
    private val nullableTimeBlockInfoDtoAdapter: JsonAdapter<TimeBlockInfoDto?> = moshi.adapter(TimeBlockInfoDto::class.java, emptySet(), "timeBlock")

    override fun toString(): String = "GeneratedJsonAdapter(PlanningRuleDto)"

    override fun fromJson(reader: JsonReader): PlanningRuleDto {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var dayOfWeek: Int? = null
        var requiredCount: Int? = null
        var repetition: String? = null
        var category: PlanningCategoryDto? = null
        var timeBlock: TimeBlockInfoDto? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key. If a key
            // repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required field fails here, and the error names
                    // the field.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    dayOfWeek = nullableIntAdapter.fromJson(reader)
                }
                3 -> {
                    requiredCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiredCount", "requiredCount", reader)
                }
                4 -> {
                    repetition = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("repetition", "repetition", reader)
                }
                5 -> {
                    category = nullablePlanningCategoryDtoAdapter.fromJson(reader)
                }
                6 -> {
                    timeBlock = nullableTimeBlockInfoDtoAdapter.fromJson(reader)
                }
                -1 -> {
                    // The unrecognized key and its whole value, including any nested object or
                    // array, are discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The locals start as null, so a null left after the loop means the key never appeared.
        // For example, input with only id and repetition throws here for requiredCount.
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (requiredCount == null) throw Util.missingProperty("requiredCount", "requiredCount", reader)
        if (repetition == null) throw Util.missingProperty("repetition", "repetition", reader)
        return PlanningRuleDto(
            id = id,
            name = name,
            dayOfWeek = dayOfWeek,
            requiredCount = requiredCount,
            repetition = repetition,
            category = category,
            timeBlock = timeBlock
        )
    }

    override fun toJson(writer: JsonWriter, value_: PlanningRuleDto?) {
        // Only non-null values are accepted. Callers that need null output must use the nullSafe
        // wrapper.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every key is written, even when its value is null. Whether a null actually appears in
        // the output is left to the writer's serializeNulls setting.
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("dayOfWeek")
        nullableIntAdapter.toJson(writer, value_.dayOfWeek)
        writer.name("requiredCount")
        intAdapter.toJson(writer, value_.requiredCount)
        writer.name("repetition")
        stringAdapter.toJson(writer, value_.repetition)
        writer.name("category")
        nullablePlanningCategoryDtoAdapter.toJson(writer, value_.category)
        writer.name("timeBlock")
        nullableTimeBlockInfoDtoAdapter.toJson(writer, value_.timeBlock)
        writer.endObject()
    }
}
