/*
 * Caches time blocks returned in startTime order, with bulk upsert, clearing and an atomic
 * replace. getTimeBlocksCachedAfter uses a strict comparison, so a block cached exactly at the
 * given timestamp is left out. Passing the value from getLatestCacheTimestamp therefore returns
 * nothing until newer rows arrive.
 */
package com.renvavik.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renvavik.android.data.local.entity.CachedTimeBlockEntity

@Dao
interface TimeBlockDao {
    @Query("SELECT * FROM cached_time_blocks ORDER BY startTime ASC")
    suspend fun getAllTimeBlocks(): List<CachedTimeBlockEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTimeBlocks(timeBlocks: List<CachedTimeBlockEntity>)

    @Query("DELETE FROM cached_time_blocks")
    suspend fun deleteAll()

    /**
     * Returns null when no blocks are cached.
     */
    @Query("SELECT MAX(cachedAt) FROM cached_time_blocks")
    suspend fun getLatestCacheTimestamp(): Long?

    @Query("SELECT * FROM cached_time_blocks WHERE cachedAt > :timestamp ORDER BY startTime ASC")
    suspend fun getTimeBlocksCachedAfter(timestamp: Long): List<CachedTimeBlockEntity>

    /**
     * Atomic: no reader sees the table empty between these steps, and an insert failure keeps the
     * old blocks.
     */
    @Transaction
    suspend fun replaceAll(timeBlocks: List<CachedTimeBlockEntity>) {
        deleteAll()
        insertTimeBlocks(timeBlocks)
    }
}
