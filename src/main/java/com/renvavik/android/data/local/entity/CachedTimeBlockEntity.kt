/*
 * Converts server time-block responses into rows of the cached_time_blocks Room table and back
 * again. A block's tasks travel as a nested list, and each task is mapped by its own helper in the
 * same direction. Every other field is copied across by name unchanged, and cachedAt exists only
 * on the entity side.
 */
package com.renvavik.android.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.renvavik.android.data.remote.dto.ServerTaskResponseDto
import com.renvavik.android.data.remote.dto.ServerTimeBlockResponseDto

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

/**
 * cachedAt is not passed, so it takes System.currentTimeMillis() at the moment of this call, and
 * converting the same response twice gives two different stamps.
 */
fun ServerTimeBlockResponseDto.toCachedEntity() = CachedTimeBlockEntity(
    id = id,
    name = name,
    startTime = startTime,
    endTime = endTime,
    repetition = repetition,
    weekDay = weekDay,
    isDaily = isDaily,
    isWeekly = isWeekly,
    isOneTime = isOneTime,
    specificDate = specificDate,
    eventType = eventType,
    tasks = tasks.map { it.toCachedTask() }
)

/**
 * Field-for-field copy that toCachedEntity applies to each nested task; map keeps the tasks in
 * their original order.
 */
fun ServerTaskResponseDto.toCachedTask() = CachedTask(
    id = id,
    name = name,
    emoji = emoji,
    description = description,
    completed = completed
)

// Reverse conversion back to DTOs
fun CachedTimeBlockEntity.toDto() = ServerTimeBlockResponseDto(
    id = id,
    name = name,
    startTime = startTime,
    endTime = endTime,
    repetition = repetition,
    weekDay = weekDay,
    isDaily = isDaily,
    isWeekly = isWeekly,
    isOneTime = isOneTime,
    specificDate = specificDate,
    eventType = eventType,
    tasks = tasks.map { it.toDto() }
)

/**
 * Inverse of toCachedTask, applied to each task when a cached block is turned back into a DTO.
 */
fun CachedTask.toDto() = ServerTaskResponseDto(
    id = id,
    name = name,
    emoji = emoji,
    description = description,
    completed = completed
)
