package com.renvavik.android.data.local.entity

import androidx.room.TypeConverter

/**
 * Converter for the task list, using JSON
 * A simple implementation with hand-written serialization and parsing
 */
class TaskListConverter {
    
    /**
     * Converts a list of tasks to a JSON string
     */
    @TypeConverter
    fun fromTaskList(tasks: List<CachedTask>?): String {
        // Null and empty lists both serialize to "[]", so a round trip cannot tell them apart.
        if (tasks == null || tasks.isEmpty()) return "[]"
        
        // Simple hand-written serialization
        return tasks.joinToString(",", "[", "]") { task ->
            """{"id":"${task.id}","name":"${escapeJson(task.name)}","emoji":${if (task.emoji == null) "null" else "\"${escapeJson(task.emoji)}\""},"description":${if (task.description == null) "null" else "\"${escapeJson(task.description)}\""},"completed":${task.completed}}"""
        }
    }
    
    /**
     * Converts a JSON string to a list of tasks
     */
    @TypeConverter
    fun toTaskList(json: String): List<CachedTask> {
        if (json.isBlank() || json == "[]") return emptyList()
        
        val tasks = mutableListOf<CachedTask>()
        
        // Simple hand-written parsing
        val cleaned = json.trim().removeSurrounding("[", "]")
        if (cleaned.isBlank()) return emptyList()
        
        // Split on "},"
        val taskStrings = cleaned.split("},").map { 
            // Splitting on "}," strips the closing brace from every entry but the last; this puts
            // it back. A name or description containing "}," would split one task in two.
            if (!it.endsWith("}")) "$it}" else it 
        }
        
        // Each entry is parsed on its own, so a bad entry is logged and dropped while the rest
        // still load.
        for (taskJson in taskStrings) {
            try {
                // A missing id or name yields "" rather than failing, so the task is still kept.
                val id = extractJsonString(taskJson, "id")
                val name = extractJsonString(taskJson, "name")
                val emoji = extractJsonStringOrNull(taskJson, "emoji")
                val description = extractJsonStringOrNull(taskJson, "description")
                // A missing or non-boolean "completed" reads as false.
                val completed = extractJsonBoolean(taskJson, "completed")
                
                tasks.add(CachedTask(id, name, emoji, description, completed))
            } catch (e: Exception) {
                // Skip malformed tasks
                e.printStackTrace()
            }
        }
        
        return tasks
    }
    
    /**
     * Backslash must be escaped first; otherwise the backslashes added for quotes and newlines
     * would be doubled.
     */
    private fun escapeJson(str: String): String {
        return str.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }
    
    private fun extractJsonString(json: String, key: String): String {
        // The value may contain escaped characters such as \"
        val pattern = "\"$key\":\"((?:[^\"\\\\]|\\\\.)*)\"".toRegex()
        val match = pattern.find(json)
        return match?.groupValues?.get(1)?.let { unescapeJson(it) } ?: ""
    }
    
    private fun extractJsonStringOrNull(json: String, key: String): String? {
        val pattern = "\"$key\":(null|\"((?:[^\"\\\\]|\\\\.)*)\")".toRegex()
        val match = pattern.find(json)
        val value = match?.groupValues?.get(1)
        // Group 1 is the literal null or the quoted value; group 2 is the text inside the quotes.
        return if (value == "null") null else match?.groupValues?.get(2)?.let { unescapeJson(it) }
    }
    
    private fun extractJsonBoolean(json: String, key: String): Boolean {
        val pattern = "\"$key\":(true|false)".toRegex()
        val match = pattern.find(json)
        return match?.groupValues?.get(1) == "true"
    }
    
    /**
     * One pass, so an escaped backslash followed by n, r or t stays a backslash and a letter.
     */
    private fun unescapeJson(str: String): String {
        return Regex("\\\\(.)").replace(str) {
            when (val c = it.groupValues[1]) { "n" -> "\n"; "r" -> "\r"; "t" -> "\t"; else -> c }
        }
    }
}
