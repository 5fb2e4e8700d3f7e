/*
 * Caches planning categories, with reads of all rows or one row by id, bulk upsert, clearing and
 * an atomic replace.
 */
package com.renvavik.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renvavik.android.data.local.entity.PlanningCategoryEntity

@Dao
interface PlanningCategoryDao {
    /**
     * There is no ORDER BY, so callers cannot rely on the order of the rows.
     */
    @Query("SELECT * FROM planning_categories")
    suspend fun getAllCategories(): List<PlanningCategoryEntity>

    /**
     * Returns null when no category has this id.
     */
    @Query("SELECT * FROM planning_categories WHERE id = :id")
    suspend fun getCategoryById(id: String): PlanningCategoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<PlanningCategoryEntity>)

    @Query("DELETE FROM planning_categories")
    suspend fun deleteAll()

    /**
     * Atomic: an empty list clears every category, and a failed insert keeps the old ones.
     */
    @Transaction
    suspend fun replaceAll(categories: List<PlanningCategoryEntity>) {
        deleteAll()
        insertCategories(categories)
    }
}
