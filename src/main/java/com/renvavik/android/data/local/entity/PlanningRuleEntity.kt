/*
 * Room row caching a planning rule that requires a count of something, with a repetition string
 * and an optional day of week, category and time block.
 */
package com.renvavik.android.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * cachedAt defaults to the clock time when the object is built, not when it is inserted.
 */
@Entity(tableName = "planning_rules")
data class PlanningRuleEntity(
    @PrimaryKey val id: String,
    val name: String?,
    val dayOfWeek: Int?,
    val requiredCount: Int,
    val repetition: String,
    val categoryId: String?,
    val timeBlockId: String?,
    val cachedAt: Long = System.currentTimeMillis()
)
