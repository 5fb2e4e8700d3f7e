package com.renvavik.android.data.local.entity

import androidx.room.TypeConverter

/**
 * Room TypeConverter for List<String> categories.
 */
class CategoryListConverter {

    @TypeConverter
    fun fromCategoryList(categories: List<String>?): String {
        // Null and empty lists both become "[]", so null reads back as an empty list.
        return if (categories.isNullOrEmpty()) {
            "[]"
        } else {
            // For example, [a, b"c] is stored as ["a","b\"c"].
            categories.joinToString(",", "[", "]") { "\"${escapeJson(it)}\"" }
        }
    }

    @TypeConverter
    fun toCategoryList(json: String): List<String> {
        if (json.isBlank() || json == "[]") return emptyList()

        // Simple JSON array parsing
        val trimmed = json.trim()

        // Only one outer bracket pair is removed, and only when both ends are present.
        val content = trimmed.removeSurrounding("[", "]")
        if (content.isBlank()) return emptyList()

        // Each quoted item is read whole, so a comma inside a name stays part of it.
        return Regex("\"((?:[^\"\\\\]|\\\\.)*)\"").findAll(content).map { item ->
            unescapeJson(item.groupValues[1])
        }.toList()
    }

    private fun escapeJson(str: String): String {
        return str
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
    }

    /**
     * Quotes are restored before backslashes, the reverse of escapeJson's order.
     */
    private fun unescapeJson(str: String): String {
        return str
            .replace("\\\"", "\"")
            .replace("\\\\", "\\")
    }
}
