/*
 * Room row for one activity planned on a given date, optionally tied to a time block, with a
 * completion flag and a local-only marker.
 */
package com.renvavik.android.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on plannedForDate lets queries filtering by that date column avoid a full table scan.
 */
@Entity(
    tableName = "planned_activities",
    indices = [Index("plannedForDate")]
)
data class PlannedActivityEntity(
    @PrimaryKey val id: String,
    val activityId: String,
    val activityName: String,
    val activityEmoji: String?,
    val timeBlockId: String?,
    val plannedForDate: String,
    val completed: Boolean,
    val localOnly: Boolean = false,
    val cachedAt: Long = System.currentTimeMillis()
)
