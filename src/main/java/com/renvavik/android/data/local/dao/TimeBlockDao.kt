package com.renvavik.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renvavik.android.data.local.entity.CachedTimeBlockEntity

@Dao
interface TimeBlockDao {
    @Query("SELECT * FROM time_blocks ORDER BY startTime ASC")
    suspend fun getAllTimeBlocks(): List<CachedTimeBlockEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTimeBlocks(timeBlocks: List<CachedTimeBlockEntity>)

    @Query("DELETE FROM time_blocks")
    suspend fun deleteAll()

    /**
     * Null on an empty table; getTimeBlocksCachedAfter compares against the same cachedAt column.
     */
    @Query("SELECT MAX(cachedAt) FROM time_blocks")
    suspend fun getLatestCacheTimestamp(): Long?

    @Query("SELECT * FROM time_blocks WHERE cachedAt > :timestamp ORDER BY startTime ASC")
    suspend fun getTimeBlocksCachedAfter(timestamp: Long): List<CachedTimeBlockEntity>

    /**
     * Not atomic: a reader between these steps sees no blocks, and an insert failure leaves none.
     */
    suspend fun replaceAll(timeBlocks: List<CachedTimeBlockEntity>) {
        deleteAll()
        insertTimeBlocks(timeBlocks)
    }
}
