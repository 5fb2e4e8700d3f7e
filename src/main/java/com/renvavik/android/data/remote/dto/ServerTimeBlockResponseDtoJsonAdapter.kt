/*
 * Converts ServerTimeBlockResponseDto to and from JSON objects with sixteen keys, passing each
 * value to a per-type Moshi adapter obtained once in the constructor. Reading collects the keys
 * into local variables and clears one bit of mask0 for each of the eleven parameters after
 * repetition that is present. It then builds the object directly when all eleven arrived, or
 * otherwise through the Kotlin defaults constructor, found by reflection and cached in
 * constructorRef. Writing emits every property under its JSON name in a fixed order. The keys id
 * through repetition must be present and non-null, and tasks, persons and the three flags must be
 * non-null when present.
 */
package com.renvavik.android.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerTimeBlockResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ServerTimeBlockResponseDto>() {
  /**
   * The position of each name here is the index selectName returns, so reordering it changes which
   * branch in fromJson handles a key and which mask0 bit that key clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "startTime",
      "endTime", "repetition", "weekDay", "tasks", "specificDate", "frequency", "eventType",
      "isOneTime", "isDaily", "isWeekly", "repeatCount", "emoji", "persons")

  /**
   * Shared by the five required string fields; each caller turns a null result into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Uses the boxed Int type so a JSON null reads as null; shared by weekDay and repeatCount.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "weekDay")

  private val listOfServerTaskResponseDtoAdapter:
      JsonAdapter<List<ServerTaskResponseDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServerTaskResponseDto::class.java),
      emptySet(), "tasks")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "specificDate")

  /**
   * Shared by isOneTime, isDaily and isWeekly, whose callers still reject a null result.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isOneTime")

  private val listOfServerPersonDtoAdapter:
      JsonAdapter<List<ServerPersonDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServerPersonDto::class.java),
      emptySet(), "persons")

  /**
   * Holds the reflective constructor after its first lookup; volatile so other threads see the
   * stored reference, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ServerTimeBlockResponseDto>? = null

  /**
   * Returns the fixed label GeneratedJsonAdapter(ServerTimeBlockResponseDto); the number is only
   * the builder's starting capacity.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("ServerTimeBlockResponseDto").append(')')
  }

  /**
   * Reads one JSON object; unknown keys are skipped, and a repeated key overwrites the earlier
   * value. It throws on a null for a non-nullable key or on a missing required key, naming the
   * property and the reader's path.
   */
  override fun fromJson(reader: JsonReader): ServerTimeBlockResponseDto {
    @Suppress("NAME_SHADOWING") var id: String? = null
    @Suppress("NAME_SHADOWING") var name: String? = null
    @Suppress("NAME_SHADOWING") var startTime: String? = null
    @Suppress("NAME_SHADOWING") var endTime: String? = null
    @Suppress("NAME_SHADOWING") var repetition: String? = null
    @Suppress("NAME_SHADOWING") var weekDay: Int? = null
    @Suppress("NAME_SHADOWING") var tasks: List<ServerTaskResponseDto>? = null
    @Suppress("NAME_SHADOWING") var specificDate: String? = null
    @Suppress("NAME_SHADOWING") var frequency: String? = null
    @Suppress("NAME_SHADOWING") var eventType: String? = null
    // The false starting values of the three flags are only placeholders: when a flag key is
    // absent, its bit stays set and the defaults constructor ignores the value passed.
    @Suppress("NAME_SHADOWING") var isOneTime: Boolean? = false
    @Suppress("NAME_SHADOWING") var isDaily: Boolean? = false
    @Suppress("NAME_SHADOWING") var isWeekly: Boolean? = false
    @Suppress("NAME_SHADOWING") var repeatCount: Int? = null
    @Suppress("NAME_SHADOWING") var emoji: String? = null
    @Suppress("NAME_SHADOWING") var persons: List<ServerPersonDto>? = null
    // All bits start set. Bits 5 to 15 stand for the parameters weekDay through persons and are
    // cleared as those keys are read, while bits 0 to 4 belong to the required fields and are
    // never touched.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          startTime = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("startTime", "startTime", reader)
        }
        3 -> {
          endTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime",
              "endTime", reader)
        }
        4 -> {
          repetition = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("repetition", "repetition", reader)
        }
        5 -> {
          weekDay = nullableIntAdapter.fromJson(reader)
          // Clears bit 5 even when the value is an explicit JSON null, so a null weekDay replaces
          // the default instead of being treated as absent.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          tasks = listOfServerTaskResponseDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tasks", "tasks", reader)
          // Reached only after a non-null list was stored, which is why the direct path may use
          // tasks!!.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          specificDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          frequency = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          eventType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          isOneTime = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isOneTime", "isOneTime", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          isDaily = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isDaily", "isDaily", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          isWeekly = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isWeekly", "isWeekly", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          repeatCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          emoji = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          persons = listOfServerPersonDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("persons", "persons", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        -1 -> {
          // Index -1 means the name is not in options; both the name and its whole value must be
          // consumed so the reader stops at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff001f has every bit set except 5 through 15, so equality means every defaulted
    // parameter was present. Example: a body lacking only emoji leaves bit 14 set, giving
    // 0xffff401f, which fails this test and takes the reflective path, so emoji gets its declared
    // default.
    if (mask0 == 0xffff001f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ServerTimeBlockResponseDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
        endTime = endTime ?: throw Util.missingProperty("endTime", "endTime", reader),
        repetition = repetition ?: throw Util.missingProperty("repetition", "repetition", reader),
        weekDay = weekDay,
        tasks = tasks!!,
        specificDate = specificDate,
        frequency = frequency,
        eventType = eventType,
        isOneTime = isOneTime!!,
        isDaily = isDaily!!,
        isWeekly = isWeekly!!,
        repeatCount = repeatCount,
        emoji = emoji,
        persons = persons!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ServerTimeBlockResponseDto::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              Int::class.javaObjectType, List::class.java, String::class.java, String::class.java,
              String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The argument order must match the parameter type list above. It ends with mask0, where
      // each set bit makes the constructor use that parameter's default instead of the placeholder
      // passed, and then a null marker.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
          endTime ?: throw Util.missingProperty("endTime", "endTime", reader),
          repetition ?: throw Util.missingProperty("repetition", "repetition", reader),
          weekDay,
          tasks,
          specificDate,
          frequency,
          eventType,
          isOneTime,
          isDaily,
          isWeekly,
          repeatCount,
          emoji,
          persons,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ServerTimeBlockResponseDto?) {
    // Rejects a null value instead of writing JSON null; writing null needs the adapter wrapped
    // with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written for every property in options order, including the nullable ones,
    // regardless of which values were defaulted when the object was read.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("startTime")
    stringAdapter.toJson(writer, value_.startTime)
    writer.name("endTime")
    stringAdapter.toJson(writer, value_.endTime)
    writer.name("repetition")
    stringAdapter.toJson(writer, value_.repetition)
    writer.name("weekDay")
    nullableIntAdapter.toJson(writer, value_.weekDay)
    writer.name("tasks")
    listOfServerTaskResponseDtoAdapter.toJson(writer, value_.tasks)
    writer.name("specificDate")
    nullableStringAdapter.toJson(writer, value_.specificDate)
    writer.name("frequency")
    nullableStringAdapter.toJson(writer, value_.frequency)
    writer.name("eventType")
    nullableStringAdapter.toJson(writer, value_.eventType)
    writer.name("isOneTime")
    booleanAdapter.toJson(writer, value_.isOneTime)
    writer.name("isDaily")
    booleanAdapter.toJson(writer, value_.isDaily)
    writer.name("isWeekly")
    booleanAdapter.toJson(writer, value_.isWeekly)
    writer.name("repeatCount")
    nullableIntAdapter.toJson(writer, value_.repeatCount)
    writer.name("emoji")
    nullableStringAdapter.toJson(writer, value_.emoji)
    writer.name("persons")
    listOfServerPersonDtoAdapter.toJson(writer, value_.persons)
    writer.endObject()
  }
}
