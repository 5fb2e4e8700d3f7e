package com.renvavik.android.data.repository

import com.renvavik.android.data.local.entity.PlannedActivityEntity
import com.renvavik.android.data.local.entity.PlanningActivityEntity
import com.renvavik.android.data.local.entity.PlanningCategoryEntity
import com.renvavik.android.data.local.entity.PlanningRuleEntity
import com.renvavik.android.data.remote.dto.PlannedActivityResponseDto
import com.renvavik.android.data.remote.dto.PlanningActivityDto
import com.renvavik.android.data.remote.dto.PlanningCategoryDto
import com.renvavik.android.data.remote.dto.PlanningRuleDto
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Reduce a planned-for date from the API to an ISO "yyyy-MM-dd" date string.
 * Timestamps with an offset keep the calendar date of their own offset.
 */
private fun normalizePlannedDateString(dateString: String): String {
    return try {
        // A "T" marks a timestamp; parsing it with its own offset keeps the date as written, so
        // "2024-03-01T23:30:00+01:00" yields "2024-03-01" rather than the UTC date.
        if (dateString.contains("T")) {
            OffsetDateTime.parse(dateString).toLocalDate()
                .format(DateTimeFormatter.ISO_LOCAL_DATE)
        } else {
            // Plain LocalDate ("yyyy-MM-dd")
            LocalDate.parse(dateString.take(10)).format(DateTimeFormatter.ISO_LOCAL_DATE)
        }
    } catch (e: Exception) {
        // Reached when OffsetDateTime rejects a "T" string or the first ten characters are not a
        // date; the Instant parse reads the date in UTC.
        try {
            // Try Instant ("yyyy-MM-ddTHH:mm:ssZ")
            Instant.parse(dateString).atOffset(ZoneOffset.UTC).toLocalDate()
                .format(DateTimeFormatter.ISO_LOCAL_DATE)
        } catch (e2: Exception) {
            // Fallback: treat as "yyyy-MM-dd" if possible
            dateString.take(10)
        }
    }
}

private fun PlanningCategoryDto.toEntity() = PlanningCategoryEntity(id, name, color, icon)

/**
 * Only category ids are stored; full categories are rebuilt from the category table in toDto.
 */
private fun PlanningActivityDto.toEntity() = PlanningActivityEntity(
    id = id,
    name = name,
    description = description,
    emoji = emoji,
    categories = categories.map { it.id }
)

/**
 * Category ids with no matching entity in allCategories are dropped rather than failing, so the
 * DTO may list fewer categories than the entity.
 */
private fun PlanningActivityEntity.toDto(allCategories: List<PlanningCategoryEntity>) = PlanningActivityDto(
    id = id,
    name = name,
    description = description,
    emoji = emoji,
    categories = categories.mapNotNull { catId ->
        allCategories.find { it.id == catId }?.toDto()
    }
)

private fun PlanningCategoryEntity.toDto() = PlanningCategoryDto(id, name, color, icon)

private fun PlanningRuleDto.toEntity() = PlanningRuleEntity(
    id = id,
    name = name,
    dayOfWeek = dayOfWeek,
    requiredCount = requiredCount,
    repetition = repetition,
    categoryId = category?.id,
    timeBlockId = timeBlock?.id
)

/**
 * Entities built from server data start with synced set to false, regardless of the server state.
 */
private fun PlannedActivityResponseDto.toEntity() = PlannedActivityEntity(
    id = id,
    planningActivityId = activity.id,
    activityName = activity.name,
    activityEmoji = activity.emoji,
    timeBlockId = timeBlock?.id,
    plannedForDate = normalizePlannedDateString(plannedForDate),
    completed = completed,
    synced = false
)
