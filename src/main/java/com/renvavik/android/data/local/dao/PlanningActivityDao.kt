/*
 * Caches planning activities, with reads by name order or by id, bulk upsert, clearing and an
 * atomic replace. getLatestCacheTimestamp returns the newest cachedAt, or null for an empty table.
 */
package com.renvavik.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renvavik.android.data.local.entity.PlanningActivityEntity

@Dao
interface PlanningActivityDao {
    /**
     * ORDER BY uses SQLite's default binary collation, so "Zumba" sorts before "art".
     */
    @Query("SELECT * FROM planning_activities ORDER BY name ASC")
    suspend fun getAllActivities(): List<PlanningActivityEntity>

    @Query("SELECT * FROM planning_activities WHERE id = :id")
    suspend fun getActivityById(id: String): PlanningActivityEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertActivities(activities: List<PlanningActivityEntity>)

    @Query("DELETE FROM planning_activities")
    suspend fun deleteAll()

    @Query("SELECT MAX(cachedAt) FROM planning_activities")
    suspend fun getLatestCacheTimestamp(): Long?

    @Transaction
    suspend fun replaceAll(activities: List<PlanningActivityEntity>) {
        // Delete then insert in one transaction; a failure in between keeps the cached activities.
        deleteAll()
        insertActivities(activities)
    }
}
