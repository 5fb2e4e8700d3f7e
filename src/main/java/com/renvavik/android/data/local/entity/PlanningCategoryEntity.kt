/*
 * Room row for one planning category: a name, a color string and an optional icon.
 */
package com.renvavik.android.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unlike the other cached rows, this one keeps no cachedAt timestamp.
 */
@Entity(tableName = "planning_categories")
data class PlanningCategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val color: String,
    val icon: String?
)
