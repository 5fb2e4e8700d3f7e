package com.renvavik.android.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached time block entity for Room database.
 * Mirrors ServerTimeBlockResponseDto.
 */
@Entity(tableName = "cached_time_blocks")
data class CachedTimeBlockEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val startTime: String,
    val endTime: String,
    val repetition: String,
    val weekDay: Int?,
    val isDaily: Boolean,
    val isWeekly: Boolean,
    val isOneTime: Boolean,
    val specificDate: String?,
    val eventType: String?,
    val tasks: List<CachedTask>,
    val cachedAt: Long = System.currentTimeMillis()
)
