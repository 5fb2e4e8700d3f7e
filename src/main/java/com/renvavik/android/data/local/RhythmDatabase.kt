/*
 * Declares the Room database that holds five cached tables and exposes one DAO accessor for each
 * table. The version number has to change whenever an entity's schema changes. exportSchema =
 * false means Room writes no schema file for this database.
 */
package com.renvavik.android.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.renvavik.android.data.local.dao.PlannedActivityDao
import com.renvavik.android.data.local.dao.PlanningActivityDao
import com.renvavik.android.data.local.dao.PlanningCategoryDao
import com.renvavik.android.data.local.dao.PlanningRuleDao
import com.renvavik.android.data.local.dao.TimeBlockDao
import com.renvavik.android.data.local.entity.CachedTimeBlockEntity
import com.renvavik.android.data.local.entity.CategoryListConverter
import com.renvavik.android.data.local.entity.PlannedActivityEntity
import com.renvavik.android.data.local.entity.PlanningActivityEntity
import com.renvavik.android.data.local.entity.PlanningCategoryEntity
import com.renvavik.android.data.local.entity.PlanningRuleEntity
import com.renvavik.android.data.local.entity.TaskListConverter

@Database(
    entities = [
        PlannedActivityEntity::class,
        CachedTimeBlockEntity::class,
        PlanningActivityEntity::class,
        PlanningCategoryEntity::class,
        PlanningRuleEntity::class
    ],
    version = 3,
    exportSchema = false
)
/**
 * Declared on the database class, so both converters apply to every entity and DAO in it and let
 * entities store list-typed fields.
 */
@TypeConverters(TaskListConverter::class, CategoryListConverter::class)
abstract class RhythmDatabase : RoomDatabase() {
    abstract fun plannedActivityDao(): PlannedActivityDao
    abstract fun timeBlockDao(): TimeBlockDao
    abstract fun planningActivityDao(): PlanningActivityDao
    abstract fun planningCategoryDao(): PlanningCategoryDao
    abstract fun planningRuleDao(): PlanningRuleDao

    companion object {
        /**
         * A compile-time constant, so it can be used wherever the database file name is needed.
         */
        const val DATABASE_NAME = "rhythm_database"
    }
}
