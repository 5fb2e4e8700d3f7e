/*
 * Fetches the week plan and posts task completion to a backend whose URL is read from preferences
 * on each call, building a new Retrofit client for that URL each time. A successful fetch is
 * written to the Room time-block table and returned as fresh. A missing URL or a failed fetch
 * falls back to that table, rebuilding the response with fromCache set. Completion updates have no
 * cache path, and all outcomes come back as Result values rather than exceptions.
 */
package com.renvavik.android.data.repository

import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.dao.TimeBlockDao
import com.renvavik.android.data.local.entity.toCachedEntity
import com.renvavik.android.data.local.entity.toDto
import com.renvavik.android.data.remote.RhythmApiService
import com.renvavik.android.data.remote.dto.ServerTimeBlockResponseDto
import com.renvavik.android.data.remote.dto.UpdateTaskCompletionRequestDto
import com.renvavik.android.data.remote.dto.WeekPlanningResponseDto
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Repository for week planning data.
 * Handles fetching from API and caching locally.
 */
@Singleton
class WeekPlanningRepository @Inject constructor(
    private val apiService: RhythmApiService,
    private val preferencesManager: PreferencesManager,
    private val okHttpClient: OkHttpClient,
    private val moshi: Moshi,
    private val timeBlockDao: TimeBlockDao
) {

    /**
     * Fetch current week planning from the server.
     * Falls back to cached data if the request fails.
     */
    suspend fun fetchWeekPlanning(): Result<WeekPlanningResponseDto> {
        // The preference read, the network call and the database work all run inside this
        // IO-dispatcher block.
        return withContext(Dispatchers.IO) {
            try {
                // Get the configured backend URL
                val backendUrl = preferencesManager.backendUrl.first()

                // With no URL configured the server is never contacted, and the caller gets
                // whatever the cache yields, including its error when the table is empty.
                if (backendUrl == null) {
                    return@withContext getCachedWeekPlanning()
                }

                // Create a dynamic Retrofit instance with the configured URL
                val retrofit = Retrofit.Builder()
                    .baseUrl(ensureTrailingSlash(backendUrl))
                    .client(okHttpClient)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .build()

                // The service is built per call from the builder above, so a URL changed in
                // preferences takes effect on the next fetch.
                val apiService = retrofit.create(RhythmApiService::class.java)
                val response = apiService.fetchWeekPlanning()

                // Cache the response
                cacheWeekPlanning(response.timeBlocks)

                return@withContext Result.Success(response, fromCache = false)
            } catch (e: Exception) {
                // Try to return cached data on failure
                val cachedResult = getCachedWeekPlanning()
                // Only a cached success replaces the failure; if the cache is empty or unreadable,
                // its error is dropped and the original exception's message is reported instead.
                if (cachedResult is Result.Success) {
                    return@withContext cachedResult
                }

                return@withContext Result.Error(
                    message = e.message ?: "Failed to fetch week planning"
                )
            }
        }
    }

    /**
     * Retrieve cached week planning data from Room database.
     */
    private suspend fun getCachedWeekPlanning(): Result<WeekPlanningResponseDto> {
        return try {
            val cachedBlocks = timeBlockDao.getAllTimeBlocks()
            // An empty table yields an error rather than a plan with no blocks, which makes
            // fetchWeekPlanning report the network failure in that case.
            if (cachedBlocks.isEmpty()) {
                Result.Error(
                    message = "No cached data available",
                )
            } else {
                val response = WeekPlanningResponseDto(
                    timeBlocks = cachedBlocks.map { it.toDto() }
                )
                // Each cached entity is converted back to a DTO, and fromCache = true tells
                // callers the data came from the local table, not the server.
                Result.Success(response, fromCache = true)
            }
        } catch (e: Exception) {
            Result.Error(
                message = "Failed to load cached data: ${e.message}"
            )
        }
    }

    /**
     * Cache time blocks to Room database.
     */
    private suspend fun cacheWeekPlanning(timeBlocks: List<ServerTimeBlockResponseDto>) {
        try {
            val cachedBlocks = timeBlocks.map { it.toCachedEntity() }
            // Mapping and storing both sit inside the try, so a failure here is printed and
            // swallowed and the fetched response is still returned as a success.
            timeBlockDao.replaceAll(cachedBlocks)
        } catch (e: Exception) {
            // Print error but don't throw
            e.printStackTrace()
        }
    }

    /**
     * Update task completion status on the server.
     */
    suspend fun updateTaskCompletion(
        timeBlockId: String,
        taskId: String,
        completed: Boolean
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // Get the configured backend URL
                val backendUrl = preferencesManager.backendUrl.first()

                // Unlike fetching, an update has no offline fallback, so a missing URL is an
                // immediate error.
                if (backendUrl == null) {
                    return@withContext Result.Error(
                        message = "No backend URL configured",
                    )
                }

                // Create a dynamic Retrofit instance with the configured URL
                val retrofit = Retrofit.Builder()
                    .baseUrl(ensureTrailingSlash(backendUrl))
                    .client(okHttpClient)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .build()

                val apiService = retrofit.create(RhythmApiService::class.java)
                val request = UpdateTaskCompletionRequestDto(completed)
                // The call's return value is ignored, and reaching the next line without an
                // exception is what counts as success.
                apiService.updateTaskCompletion(timeBlockId, taskId, request)

                return@withContext Result.Success(Unit)
            } catch (e: Exception) {
                return@withContext Result.Error(
                    message = e.message ?: "Failed to update task completion"
                )
            }
        }
    }

    /**
     * Ensure URL ends with a trailing slash (required by Retrofit).
     */
    private fun ensureTrailingSlash(url: String): String {
        // Retrofit rejects a base URL whose path lacks a trailing slash, so for example "api/v1"
        // becomes "api/v1/" while "api/v1/" is left unchanged.
        return if (url.endsWith("/")) url else "$url/"
    }
}
