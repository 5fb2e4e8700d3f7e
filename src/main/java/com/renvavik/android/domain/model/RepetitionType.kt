/*
 * Maps Dutch repetition strings to types by exact, case-sensitive match. Any unmatched string,
 * such as "Dagelijks", falls back to CUSTOM, so it never returns null.
 */
package com.renvavik.android.domain.model

enum class RepetitionType(val value: String) {
    DAILY("dagelijks"),
    WEEKLY("wekelijks"),
    MONTHLY("maandelijks"),
    ONE_TIME("eenmalig"),
    CUSTOM("aangepast");

    companion object {
        fun fromString(value: String): RepetitionType {
            return values().find { it.value == value } ?: CUSTOM
        }
    }
}
