/*
 * Reads, writes and tracks sync state for planned activities, keyed by a string id. Rows with
 * localOnly = 1 come back from getUnsyncedActivities until markAsSynced sets the flag to 0. A
 * later updateCompletion sets it back to 1.
 */
package com.renvavik.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renvavik.android.data.local.entity.PlannedActivityEntity

@Dao
interface PlannedActivityDao {

    /**
     * plannedForDate must match the given string exactly, so callers must use the stored format.
     * Within one day, rows come out oldest cachedAt first.
     */
    @Query("SELECT * FROM planned_activities WHERE plannedForDate = :date ORDER BY cachedAt ASC")
    suspend fun getPlannedActivitiesForDate(date: String): List<PlannedActivityEntity>

    /**
     * Dates sort as text, which matches calendar order only for formats that sort that way, such
     * as yyyy-MM-dd.
     */
    @Query("SELECT * FROM planned_activities ORDER BY plannedForDate ASC, cachedAt ASC")
    suspend fun getAllPlannedActivities(): List<PlannedActivityEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM planned_activities WHERE id = :id")
    suspend fun getPlannedActivityById(id: String): PlannedActivityEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPlannedActivity(activity: PlannedActivityEntity)

    /**
     * REPLACE overwrites a row with the same id. If the list repeats an id, the last entry wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPlannedActivities(activities: List<PlannedActivityEntity>)

    /**
     * Does nothing if the id is absent.
     */
    @Query("DELETE FROM planned_activities WHERE id = :id")
    suspend fun deletePlannedActivity(id: String)

    @Query("DELETE FROM planned_activities")
    suspend fun deleteAll()

    /**
     * One transaction: a failed insert keeps the old rows, and no reader sees the table empty.
     */
    @Transaction
    suspend fun replaceAll(activities: List<PlannedActivityEntity>) {
        deleteAll()
        insertPlannedActivities(activities)
    }

    @Query("SELECT * FROM planned_activities WHERE localOnly = 1")
    suspend fun getUnsyncedActivities(): List<PlannedActivityEntity>

    /**
     * Updates no row for an unknown id.
     */
    @Query("UPDATE planned_activities SET localOnly = 0 WHERE id = :id")
    suspend fun markAsSynced(id: String)

    /**
     * Setting localOnly = 1 queues the changed row for getUnsyncedActivities again.
     */
    @Query("UPDATE planned_activities SET completed = :completed, localOnly = 1 WHERE id = :id")
    suspend fun updateCompletion(id: String, completed: Boolean)
}
