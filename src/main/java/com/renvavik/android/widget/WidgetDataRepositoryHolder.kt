/*
 * Builds one WidgetDataRepository by hand, without dependency injection, and shares it through
 * getInstance. buildRepository wires a preferences manager, an HTTP client with the auth
 * interceptor, a Room database and the week and planning repositories, and the widget repository
 * wraps all of them.
 */
package com.renvavik.android.widget

import android.content.Context
import androidx.room.Room
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.RhythmDatabase
import com.renvavik.android.data.remote.AuthInterceptor
import com.renvavik.android.data.remote.RhythmApiService
import com.renvavik.android.data.repository.PlanningRepository
import com.renvavik.android.data.repository.WeekPlanningRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object WidgetDataRepositoryHolder {
    /**
     * Volatile lets the unlocked first read in any thread see a repository that another thread has
     * already published.
     */
    @Volatile private var instance: WidgetDataRepository? = null

    fun getInstance(context: Context): WidgetDataRepository {
        // Double-checked locking: the second null check inside the lock stops two racing threads
        // from building two repositories.
        return instance ?: synchronized(this) {
            // Only the application context is kept, so the cached singleton never holds on to a
            // shorter-lived context.
            instance ?: buildRepository(context.applicationContext).also { instance = it }
        }
    }

    private fun buildRepository(appContext: Context): WidgetDataRepository {
        val preferencesManager = PreferencesManager(appContext)
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // With level NONE the logging interceptor records nothing.
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(preferencesManager))
            .addInterceptor(logging)
            .build()

        val database = Room.databaseBuilder(
            appContext,
            RhythmDatabase::class.java,
            RhythmDatabase.DATABASE_NAME
        ).fallbackToDestructiveMigration().build()

        val weekRepo = WeekPlanningRepository(
            apiService = dummyApiService(),
            preferencesManager = preferencesManager,
            okHttpClient = okHttpClient,
            moshi = moshi,
            timeBlockDao = database.timeBlockDao()
        )
        val planningRepo = PlanningRepository(
            apiService = dummyApiService(),
            preferencesManager = preferencesManager,
            okHttpClient = okHttpClient,
            moshi = moshi,
            planningCategoryDao = database.planningCategoryDao(),
            planningActivityDao = database.planningActivityDao(),
            planningRuleDao = database.planningRuleDao(),
            plannedActivityDao = database.plannedActivityDao()
        )
        return WidgetDataRepository(appContext, weekRepo, planningRepo, preferencesManager)
    }

    /**
     * Each call builds a new Moshi and Retrofit instance. The base URL uses the reserved .invalid
     * domain, which never resolves, so no request sent through this service can reach a host.
     */
    private fun dummyApiService(): RhythmApiService {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder()
            .baseUrl("https://placeholder.invalid/")
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(RhythmApiService::class.java)
    }
}
