/*
 * Room row caching one planning activity, with its name, optional description and emoji, and a
 * list of category strings.
 */
package com.renvavik.android.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room can only persist the categories list through a registered type converter.
 */
@Entity(tableName = "planning_activities")
data class PlanningActivityEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String?,
    val emoji: String?,
    val categories: List<String>,
    val cachedAt: Long = System.currentTimeMillis()
)
