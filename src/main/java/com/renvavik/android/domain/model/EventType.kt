/*
 * Maps the wire strings "regular" and "big" to event types, and any other string, or null, yields
 * null.
 */
package com.renvavik.android.domain.model

enum class EventType(val value: String) {
    REGULAR("regular"),
    BIG("big");

    companion object {
        fun fromString(value: String?): EventType? {
            return values().find { it.value == value }
        }
    }
}
