@file:JvmName("SpecialEventWidgetStateDefinitionKt")

package com.renvavik.android.widget

import java.time.LocalDate

fun SpecialEventWidgetState.toJson(): SpecialEventWidgetStateJson {
    return SpecialEventWidgetStateJson(
        events = events.map {
            // Dates are stored as ISO-8601 text, e.g. 2024-03-09, which LocalDate.parse reads
            // back.
            SpecialEventJson(
                id = it.id,
                name = it.name,
                date = it.date.toString(),
                emoji = it.emoji,
                persons = it.persons.map { p -> WidgetPersonJson(p.id, p.name, p.emoji) },
            )
        },
        lastUpdated = lastUpdated,
    )
}

/**
 * A single malformed event is dropped instead of failing the whole state, so the rest still
 * display.
 */
fun SpecialEventWidgetStateJson.toDomain(): SpecialEventWidgetState {
    return SpecialEventWidgetState(
        events = events.mapNotNull { json ->
            try {
                SpecialEvent(
                    id = json.id,
                    name = json.name,
                    date = LocalDate.parse(json.date),
                    emoji = json.emoji,
                    persons = json.persons.map { p ->
                        WidgetPerson(id = p.id, name = p.name, emoji = p.emoji)
                    },
                )
            } catch (_: Exception) {
                // Covers unparseable dates and any other per-event failure.
                null
            }
        },
        lastUpdated = lastUpdated,
    )
}
