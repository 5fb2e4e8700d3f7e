/*
 * Caches planning rules, with reads of all rows or one row by id, bulk upsert, clearing and an
 * atomic replace.
 */
package com.renvavik.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renvavik.android.data.local.entity.PlanningRuleEntity

@Dao
interface PlanningRuleDao {
    /**
     * Unordered, so row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM planning_rules")
    suspend fun getAllRules(): List<PlanningRuleEntity>

    @Query("SELECT * FROM planning_rules WHERE id = :id")
    suspend fun getRuleById(id: String): PlanningRuleEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRules(rules: List<PlanningRuleEntity>)

    @Query("DELETE FROM planning_rules")
    suspend fun deleteAll()

    /**
     * Returns null when the table is empty, because MAX over no rows is NULL.
     */
    @Query("SELECT MAX(cachedAt) FROM planning_rules")
    suspend fun getLatestCacheTimestamp(): Long?

    @Transaction
    suspend fun replaceAll(rules: List<PlanningRuleEntity>) {
        // Delete then insert in one transaction, so a failed insert keeps the old rules.
        deleteAll()
        insertRules(rules)
    }
}
