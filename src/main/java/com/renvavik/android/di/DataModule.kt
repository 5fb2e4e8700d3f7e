/*
 * Builds the local storage layer for Hilt's application-wide component: one preferences manager
 * and one Room database per application, each built from the application context. The DAO
 * providers all draw from that single database, so every DAO shares the same underlying connection
 * and tables.
 */
package com.renvavik.android.di

import android.content.Context

import androidx.room.Room

import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.RhythmDatabase
import com.renvavik.android.data.local.dao.PlannedActivityDao
import com.renvavik.android.data.local.dao.PlanningActivityDao
import com.renvavik.android.data.local.dao.PlanningCategoryDao
import com.renvavik.android.data.local.dao.PlanningRuleDao
import com.renvavik.android.data.local.dao.TimeBlockDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Hilt module for data layer dependencies.
 */
@Module
@InstallIn(SingletonComponent::class)
object DataModule {

    @Provides
    @Singleton
    fun providePreferencesManager(
        @ApplicationContext context: Context
    ): PreferencesManager {
        return PreferencesManager(context)
    }

    /**
     * Only one database instance may exist, because every DAO provider below reads from whatever
     * instance this returns.
     */
    @Provides
    @Singleton
    fun provideRhythmDatabase(
        @ApplicationContext context: Context
    ): RhythmDatabase {
        return Room.databaseBuilder(
            context,
            RhythmDatabase::class.java,
            RhythmDatabase.DATABASE_NAME
        )
            .fallbackToDestructiveMigration()
            .build()
    }

    /**
     * The DAO providers are unscoped, so each injection calls the DAO accessor again, but all of
     * them act on the singleton database.
     */
    @Provides
    fun provideTimeBlockDao(database: RhythmDatabase): TimeBlockDao {
        return database.timeBlockDao()
    }

    @Provides
    fun providePlanningCategoryDao(database: RhythmDatabase): PlanningCategoryDao {
        return database.planningCategoryDao()
    }

    @Provides
    fun providePlanningActivityDao(database: RhythmDatabase): PlanningActivityDao {
        return database.planningActivityDao()
    }

    @Provides
    fun providePlanningRuleDao(database: RhythmDatabase): PlanningRuleDao {
        return database.planningRuleDao()
    }

    @Provides
    fun providePlannedActivityDao(database: RhythmDatabase): PlannedActivityDao {
        return database.plannedActivityDao()
    }
}
