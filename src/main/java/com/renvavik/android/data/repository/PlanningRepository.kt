/*
 * Syncs planning data (categories, activities, rules and planned activities) between the backend
 * and local DAOs. Every public method runs on Dispatchers.IO and reports failures as Result.Error
 * instead of throwing. Each remote call reads the stored backend URL, builds a Retrofit service
 * for it with createApiService, and on success writes the response to the cache through a
 * replaceAll helper whose own failures are only printed. Only the two whole-list fetch methods
 * fall back to the cache, when no URL is stored or the call throws. The top-level mappers convert
 * DTOs to entities and back, and planned dates are reduced to yyyy-MM-dd before storage.
 */
package com.renvavik.android.data.repository

import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.dao.PlannedActivityDao
import com.renvavik.android.data.local.dao.PlanningActivityDao
import com.renvavik.android.data.local.dao.PlanningCategoryDao
import com.renvavik.android.data.local.dao.PlanningRuleDao
import com.renvavik.android.data.local.entity.PlannedActivityEntity
import com.renvavik.android.data.local.entity.PlanningActivityEntity
import com.renvavik.android.data.local.entity.PlanningCategoryEntity
import com.renvavik.android.data.local.entity.PlanningRuleEntity
import com.renvavik.android.data.remote.RhythmApiService
import com.renvavik.android.data.remote.dto.CreatePlannedActivityRequestDto
import com.renvavik.android.data.remote.dto.PlannedActivityResponseDto
import com.renvavik.android.data.remote.dto.PlanningActivityDto
import com.renvavik.android.data.remote.dto.PlanningCategoryDto
import com.renvavik.android.data.remote.dto.PlanningRequirementsResponseDto
import com.renvavik.android.data.remote.dto.PlanningRuleDto
import com.renvavik.android.data.remote.dto.UpdatePlannedActivityRequestDto
import com.squareup.moshi.Moshi
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Reduce a planned-for date from the API to an ISO "yyyy-MM-dd" date string.
 * Timestamps with an offset keep the calendar date of their own offset.
 */
private fun normalizePlannedDateString(dateString: String): String {
    // Up to three parse attempts run in turn, each inside its own try, so this function never
    // throws.
    return try {
        // A "T" marks a timestamp. OffsetDateTime keeps the date in the string's own offset, so a
        // late-evening time at +02:00 stays on that day instead of moving to the next UTC day.
        if (dateString.contains("T")) {
            OffsetDateTime.parse(dateString).toLocalDate()
                .format(DateTimeFormatter.ISO_LOCAL_DATE)
        } else {
            // Plain LocalDate ("yyyy-MM-dd")
            LocalDate.parse(dateString.take(10)).format(DateTimeFormatter.ISO_LOCAL_DATE)
        }
    } catch (e: Exception) {
        // This is reached when the string has a "T" but no offset that OffsetDateTime accepts, or
        // when the date-only parse failed.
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

/**
 * Field order must match the PlanningCategoryEntity constructor, because the arguments are
 * positional.
 */
private fun PlanningCategoryDto.toEntity() = PlanningCategoryEntity(id, name, color, icon)

/**
 * Only the category ids are stored on the activity; the full categories are kept in their own
 * table by cacheActivities.
 */
private fun PlanningActivityDto.toEntity() = PlanningActivityEntity(
    id = id,
    name = name,
    description = description,
    emoji = emoji,
    categories = categories.map { it.id }
)

/**
 * Rebuilds the full categories from the stored ids. An id with no matching entry in allCategories
 * is dropped rather than failing, so a returned activity can have fewer categories than it was
 * cached with.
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

/**
 * Category and time block are optional on a rule, so their ids may be null in the entity.
 */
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
 * Entities built from server data are not local-only, since the server already holds them.
 */
private fun PlannedActivityResponseDto.toEntity() = PlannedActivityEntity(
    id = id,
    activityId = activity.id,
    activityName = activity.name,
    activityEmoji = activity.emoji,
    timeBlockId = timeBlock?.id,
    plannedForDate = normalizePlannedDateString(plannedForDate),
    completed = completed,
    localOnly = false
)

/**
 * apiService is injected, but every remote call in this class goes through createApiService with
 * the stored URL.
 */
@Singleton
class PlanningRepository @Inject constructor(
    private val apiService: RhythmApiService,
    private val preferencesManager: PreferencesManager,
    private val okHttpClient: OkHttpClient,
    private val moshi: Moshi,
    private val planningCategoryDao: PlanningCategoryDao,
    private val planningActivityDao: PlanningActivityDao,
    private val planningRuleDao: PlanningRuleDao,
    private val plannedActivityDao: PlannedActivityDao
) {

    suspend fun fetchAvailableActivities(): Result<List<PlanningActivityDto>> = withContext(Dispatchers.IO) {
        try {
            val backendUrl = preferencesManager.backendUrl.first()
            // Only a null URL skips the network. A blank URL reaches createApiService, whose
            // failure lands in the catch and so also ends up at the cache.
            if (backendUrl == null) {
                // Try to serve from local cache if no backend URL configured. The cache result is
                // returned as is, including its Error when nothing has been cached yet.
                return@withContext getCachedActivities()
            }
            
            val service = createApiService(backendUrl)
            val activities = service.fetchAvailableActivities()

            // Cache the fresh data
            cacheActivities(activities)

            Result.Success(activities)
        } catch (e: Exception) {
            // Fallback to cache on failure
            val cached = getCachedActivities()
            // A successful cache read wins over the network error. When the cache also fails, its
            // own message is dropped and the network exception's message is used.
            if (cached is Result.Success) cached else Result.Error(e.message ?: "Failed to fetch available activities")
        }
    }

    // There is no cache fallback here: a missing URL or a failed call is returned as an Error,
    // even though rules are cached.
    suspend fun fetchPlanningRequirements(date: String): Result<PlanningRequirementsResponseDto> = withContext(Dispatchers.IO) {
        try {
            val backendUrl = preferencesManager.backendUrl.first()
                ?: return@withContext Result.Error("No backend URL configured")
            
            val service = createApiService(backendUrl)
            val requirements = service.fetchPlanningRequirements(date)

            // Cache rules
            cacheRules(requirements.rules)

            Result.Success(requirements)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to fetch planning requirements")
        }
    }

    suspend fun fetchPlannedActivities(): Result<List<PlannedActivityResponseDto>> = withContext(Dispatchers.IO) {
        try {
            val backendUrl = preferencesManager.backendUrl.first()
            if (backendUrl == null) {
                // The cache result is returned as it is, including an Error.
                return@withContext getCachedPlannedActivities()
            }
            
            val service = createApiService(backendUrl)
            val activities = service.fetchPlannedActivities()

            // Cache the fresh data
            cachePlannedActivities(activities)

            Result.Success(activities)
        } catch (e: Exception) {
            // Fallback to cache on failure
            val cached = getCachedPlannedActivities()
            if (cached is Result.Success) cached else Result.Error(e.message ?: "Failed to fetch planned activities")
        }
    }

    // The list for a single date is passed to the same cachePlannedActivities used for the full
    // list, and on failure there is no cache fallback.
    suspend fun fetchPlannedActivitiesForDate(date: String): Result<List<PlannedActivityResponseDto>> = withContext(Dispatchers.IO) {
        try {
            val backendUrl = preferencesManager.backendUrl.first()
                ?: return@withContext Result.Error("No backend URL configured")
            
            val service = createApiService(backendUrl)
            val activities = service.fetchPlannedActivitiesForDate(date)

            // Cache the fresh data
            cachePlannedActivities(activities)

            Result.Success(activities)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to fetch planned activities for date")
        }
    }

    // The created row is returned but not written to the local database.
    suspend fun createPlannedActivity(
        activityId: String,
        timeBlockId: String?,
        plannedForDate: String
    ): Result<PlannedActivityResponseDto> = withContext(Dispatchers.IO) {
        try {
            val backendUrl = preferencesManager.backendUrl.first()
                ?: return@withContext Result.Error("No backend URL configured")
            
            val service = createApiService(backendUrl)
            val response = service.createPlannedActivity(
                CreatePlannedActivityRequestDto(
                    activityId = activityId,
                    timeBlockId = timeBlockId,
                    plannedForDate = plannedForDate
                )
            )

            Result.Success(response)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to create planned activity")
        }
    }

    // Local-only creation, stored in the local database
    suspend fun createPlannedActivityLocal(
        activityId: String,
        activityName: String,
        activityEmoji: String?,
        timeBlockId: String?,
        plannedForDate: String
    ): Result<PlannedActivityEntity> = withContext(Dispatchers.IO) {
        try {
            // The id is a random UUID generated on the device; localOnly marks the row as not yet
            // sent to the backend.
            val local = PlannedActivityEntity(
                id = UUID.randomUUID().toString(),
                activityId = activityId,
                activityName = activityName,
                activityEmoji = activityEmoji,
                timeBlockId = timeBlockId,
                plannedForDate = plannedForDate,
                completed = false,
                localOnly = true
            )
            plannedActivityDao.insertPlannedActivity(local)
            Result.Success(local)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to create local planned activity")
        }
    }

    // Only the backend is updated; the cached row keeps its old completed value until the next
    // fetch replaces it.
    suspend fun updatePlannedActivityCompletion(plannedId: String, completed: Boolean): Result<PlannedActivityResponseDto> = withContext(Dispatchers.IO) {
        try {
            val backendUrl = preferencesManager.backendUrl.first()
                ?: return@withContext Result.Error("No backend URL configured")
            
            val service = createApiService(backendUrl)
            val response = service.updatePlannedActivity(
                plannedId,
                UpdatePlannedActivityRequestDto(completed = completed)
            )

            Result.Success(response)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to update planned activity")
        }
    }

    suspend fun deletePlannedActivity(plannedId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val backendUrl = preferencesManager.backendUrl.first()
                ?: return@withContext Result.Error("No backend URL configured")
            
            val service = createApiService(backendUrl)
            // The local row is deleted only after the remote delete returns. If the remote call
            // throws, the local copy stays and an Error is returned.
            service.deletePlannedActivity(plannedId)

            // Also remove from local database
            plannedActivityDao.deletePlannedActivity(plannedId)

            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to delete planned activity")
        }
    }

    suspend fun deletePlannedActivityLocal(plannedId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Delete from local database only
            plannedActivityDao.deletePlannedActivity(plannedId)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to delete local planned activity")
        }
    }

    suspend fun getCachedPlannedActivitiesForDate(date: String): Result<List<PlannedActivityEntity>> = withContext(Dispatchers.IO) {
        try {
            // Reads only the local table, so it also returns localOnly rows. Dates are matched as
            // stored, which for server rows is the normalized yyyy-MM-dd form.
            val activities = plannedActivityDao.getPlannedActivitiesForDate(date)
            Result.Success(activities)
        } catch (e: Exception) {
            Result.Error(e.message ?: "Failed to get cached planned activities")
        }
    }

    // A new Retrofit instance is built on every call, reusing the shared OkHttpClient and Moshi.
    // Because of this, a changed backend URL takes effect on the next call.
    private fun createApiService(baseUrl: String): RhythmApiService {
        val retrofit = Retrofit.Builder()
            .baseUrl(ensureTrailingSlash(baseUrl))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        return retrofit.create(RhythmApiService::class.java)
    }

    private fun ensureTrailingSlash(url: String): String {
        return if (url.endsWith("/")) url else "$url/"
    }

    // --- Cache helpers ---
    private suspend fun getCachedActivities(): Result<List<PlanningActivityDto>> {
        return try {
            val cachedActivities = planningActivityDao.getAllActivities()
            val cachedCategories = planningCategoryDao.getAllCategories()
            
            // An empty table counts as a failure, so callers never receive an empty cached list as
            // Success.
            if (cachedActivities.isEmpty()) {
                Result.Error("No cached activities available")
            } else {
                // Convert cached data back to DTOs
                val dtos = cachedActivities.map { entity ->
                    entity.toDto(cachedCategories)
                }
                // fromCache lets callers tell cached data apart from a fresh fetch.
                Result.Success(dtos, fromCache = true)
            }
        } catch (e: Exception) {
            Result.Error("Failed to load cached activities: ${e.message}")
        }
    }

    private suspend fun getCachedPlannedActivities(): Result<List<PlannedActivityResponseDto>> {
        return try {
            val cachedPlanned = plannedActivityDao.getAllPlannedActivities()
            if (cachedPlanned.isEmpty()) {
                Result.Error("No cached planned activities available")
            } else {
                Result.Error("Cached planned activities conversion not fully implemented")
            }
        } catch (e: Exception) {
            Result.Error("Failed to load cached planned activities: ${e.message}")
        }
    }

    private suspend fun cacheActivities(activities: List<PlanningActivityDto>) {
        try {
            // Cache categories first
            val allCategories = activities.flatMap { it.categories }
            // distinctBy keeps the first occurrence of each id: if two activities both carry
            // category "c1", one entity is stored for it.
            val uniqueCategories = allCategories.distinctBy { it.id }
            val categoryEntities = uniqueCategories.map { it.toEntity() }
            // Categories are written before activities, so getCachedActivities can resolve the ids
            // the activities store.
            planningCategoryDao.replaceAll(categoryEntities)
            
            // Cache activities
            val activityEntities = activities.map { it.toEntity() }
            planningActivityDao.replaceAll(activityEntities)
        } catch (e: Exception) {
            // Cache failures are only logged
            e.printStackTrace()
        }
    }

    private suspend fun cacheRules(rules: List<PlanningRuleDto>) {
        try {
            val ruleEntities = rules.map { it.toEntity() }
            planningRuleDao.replaceAll(ruleEntities)
        } catch (e: Exception) {
            // Cache failures are only logged
            e.printStackTrace()
        }
    }

    private suspend fun cachePlannedActivities(planned: List<PlannedActivityResponseDto>) {
        try {
            // Each entity passes through normalizePlannedDateString and is marked localOnly =
            // false before replaceAll.
            val entities = planned.map { it.toEntity() }
            plannedActivityDao.replaceAll(entities)
        } catch (e: Exception) {
            // Cache failures are only logged
            e.printStackTrace()
        }
    }
}
