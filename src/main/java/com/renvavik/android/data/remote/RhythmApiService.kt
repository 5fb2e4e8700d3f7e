package com.renvavik.android.data.remote

import com.renvavik.android.data.remote.dto.CaregiverConnectResponseDto
import com.renvavik.android.data.remote.dto.CreatePlannedActivityRequestDto
import com.renvavik.android.data.remote.dto.DeviceRegistrationRequestDto
import com.renvavik.android.data.remote.dto.DeviceRegistrationResponseDto
import com.renvavik.android.data.remote.dto.PlannedActivityResponseDto
import com.renvavik.android.data.remote.dto.PlanningActivityDto
import com.renvavik.android.data.remote.dto.PlanningRequirementsResponseDto
import com.renvavik.android.data.remote.dto.UpdatePlannedActivityRequestDto
import com.renvavik.android.data.remote.dto.UpdateTaskCompletionRequestDto
import com.renvavik.android.data.remote.dto.WeekPlanningResponseDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit API service for the Rhythm backend
 */
interface RhythmApiService {
    
    // ==================== Caregiver Connection ====================
    
    /**
     * Exchange connect token for credentials
     */
    @GET("connect/{token}")
    suspend fun exchangeConnectToken(
        @Path("token") token: String
    ): CaregiverConnectResponseDto
    
    // ==================== Device Registration ====================
    
    /**
     * Register device
     * POST /api/register-device
     */
    @POST("api/register-device")
    suspend fun registerDevice(
        @Body request: DeviceRegistrationRequestDto
    ): DeviceRegistrationResponseDto
    
    // ==================== Device Management ====================
    
    /**
     * Unregister device
     * POST /client-api/v1/devices/unregister
     */
    @POST("client-api/v1/devices/unregister")
    suspend fun unregisterDevice()
    
    // ==================== Week Planning ====================
    
    /**
     * Get week planning overview
     */
    @GET("client-api/v1/week-planning")
    suspend fun fetchWeekPlanning(): WeekPlanningResponseDto
    
    // ==================== Planning Endpoints ====================
    
    /**
     * Get available activities for planning
     */
    @GET("client-api/v1/available-activities")
    suspend fun fetchAvailableActivities(): List<PlanningActivityDto>
    
    /**
     * Get planning requirements for a specific date
     * @param date Date of the requirements
     */
    @GET("client-api/v1/planning-requirements/{date}")
    suspend fun fetchPlanningRequirements(
        @Path("date") date: String
    ): PlanningRequirementsResponseDto
    
    /**
     * Get planned activities for a specific date
     * @param date Date of the planned activities
     */
    @GET("client-api/v1/planned/date/{date}")
    suspend fun fetchPlannedActivitiesForDate(
        @Path("date") date: String
    ): List<PlannedActivityResponseDto>
    
    /**
     * Create a planned activity
     */
    @POST("client-api/v1/planned")
    suspend fun createPlannedActivity(
        @Body request: CreatePlannedActivityRequestDto
    ): PlannedActivityResponseDto
    
    /**
     * Get all planned activities
     */
    @GET("client-api/v1/planned")
    suspend fun fetchPlannedActivities(): List<PlannedActivityResponseDto>
    
    /**
     * Update an existing planned activity
     * @param plannedId ID of the planned activity
     */
    @PATCH("client-api/v1/planned/{plannedId}")
    suspend fun updatePlannedActivity(
        @Path("plannedId") plannedId: String,
        @Body request: UpdatePlannedActivityRequestDto
    ): PlannedActivityResponseDto
    
    /**
     * Delete a planned activity
     * @param plannedId ID of the planned activity
     */
    @DELETE("client-api/v1/planned/{plannedId}")
    suspend fun deletePlannedActivity(
        @Path("plannedId") plannedId: String
    )
    
    // ==================== Task Completion ====================
    
    /**
     * Update task completion status
     * @param timeBlockId ID of the time block
     * @param taskId ID of the task
     * @param request New completion status
     */
    @PATCH("client-api/v1/timeblocks/{timeBlockId}/tasks/{taskId}")
    suspend fun updateTaskCompletion(
        @Path("timeBlockId") timeBlockId: String,
        @Path("taskId") taskId: String,
        @Body request: UpdateTaskCompletionRequestDto
    )
}
