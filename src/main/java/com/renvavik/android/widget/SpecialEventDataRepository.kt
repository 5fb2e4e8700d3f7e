/*
 * Builds the data for the special-event widget: it fetches the week planning, keeps up to three
 * upcoming one-time "big" time blocks, and hands the result to every placed widget. A successful
 * refresh stores a JSON snapshot in SharedPreferences and then updates each widget's Glance state.
 * A failed refresh reuses that snapshot, or an empty state, without writing anything. A single
 * instance is built lazily, together with its own HTTP client, Room database and planning
 * repository.
 */
package com.renvavik.android.widget

import android.content.Context
import android.content.SharedPreferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.room.Room
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.RhythmDatabase
import com.renvavik.android.data.remote.AuthInterceptor
import com.renvavik.android.data.remote.RhythmApiService
import com.renvavik.android.data.repository.Result
import com.renvavik.android.data.repository.WeekPlanningRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Private preferences file that holds only the single serialized widget snapshot.
 */
private const val PREFS_NAME = "special_event_widget_prefs"
private const val KEY_WIDGET_STATE = "special_widget_state"

/**
 * Data source for [SpecialEventWidget].
 *
 * Fetches the week planning from [WeekPlanningRepository], keeps the one-time
 * big time-blocks within `[today, today + 30 days]` (up to 3, sorted by
 * ascending date), persists a snapshot to SharedPreferences and pushes it to
 * the Glance state store.
 */
class SpecialEventDataRepository private constructor(
    private val context: Context,
    private val weekPlanningRepository: WeekPlanningRepository
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Reflection-based adapter so the snapshot JSON classes need no generated adapters.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Fetch fresh data and update both the SharedPreferences snapshot and the
     * Glance state store. On failure the cached snapshot (or an empty state)
     * is pushed instead.
     */
    suspend fun refresh(): SpecialEventWidgetState = withContext(Dispatchers.IO) {
        // Read once so the filter and the window end share the same reference day.
        val today = LocalDate.now()
        val result = weekPlanningRepository.fetchWeekPlanning()

        when (result) {
            is Result.Success -> {
                // Window check example: with today as day D, an event on D+30 is kept and one on
                // D+31 is dropped.
                val windowEnd = today.plusDays(30)
                // Blocks with no specificDate or an unparseable one are dropped silently by
                // mapNotNull, not treated as errors.
                val events = result.data.timeBlocks
                    .filter { it.eventType == "big" && it.isOneTime }
                    .mapNotNull { dto ->
                        dto.specificDate?.let { dateStr ->
                            runCatching { LocalDate.parse(dateStr) }.getOrNull()
                        }?.let { date ->
                            // Inclusive of today, exclusive of more than 30 days out.
                            if (!date.isBefore(today) && !date.isAfter(windowEnd)) {
                                SpecialEvent(
                                    id = dto.id,
                                    name = dto.name,
                                    date = date,
                                    emoji = dto.emoji ?: "🎉",
                                    persons = dto.persons.map {
                                        WidgetPerson(it.id, it.name, it.emoji)
                                    }
                                )
                            } else {
                                null
                            }
                        }
                    }
                    .sortedBy { it.date }
                    .take(3)

                // lastUpdated is set only here, so a cached state keeps the time of its last
                // successful fetch.
                SpecialEventWidgetState(
                    events = events,
                    lastUpdated = System.currentTimeMillis()
                ).also {
                    // Persisting before the push means readCached returns what the widgets were
                    // just given.
                    persist(it)
                    pushToGlanceState(context, it)
                }
            }
            is Result.Error -> (readCached() ?: SpecialEventWidgetState.Empty).also {
                // The error path never persists, so the last good snapshot survives repeated
                // failures.
                pushToGlanceState(context, it)
            }
        }
    }

    /** Read the most-recent persisted snapshot, or null if never saved. */
    fun readCached(): SpecialEventWidgetState? {
        // A missing key means nothing was ever saved.
        val raw = prefs.getString(KEY_WIDGET_STATE, null) ?: return null
        // A JSON error, or a null from fromJson (the !! throws), yields null, so refresh falls
        // back to an empty state.
        return runCatching {
            val adapter = moshi.adapter(SpecialEventWidgetStateJson::class.java)
            adapter.fromJson(raw)!!.toDomain()
        }.getOrNull()
    }

    private fun persist(state: SpecialEventWidgetState) {
        // Write failures are swallowed, and apply() commits to disk asynchronously.
        runCatching {
            val adapter = moshi.adapter(SpecialEventWidgetStateJson::class.java)
            val json = state.toJson()
            prefs.edit().putString(KEY_WIDGET_STATE, adapter.toJson(json)).apply()
        }
    }

    /**
     * Updates every placed SpecialEventWidget instance; with none placed, the loop does nothing,
     * and errors are ignored.
     */
    private suspend fun pushToGlanceState(context: Context, state: SpecialEventWidgetState) {
        runCatching {
            val manager = GlanceAppWidgetManager(context)
            val glanceIds = manager.getGlanceIds(SpecialEventWidget::class.java)
            for (glanceId in glanceIds) {
                // The lambda ignores the previous state and replaces it completely.
                updateAppWidgetState(
                    context = context,
                    definition = SpecialEventWidgetStateDefinition,
                    glanceId = glanceId,
                    updateState = { state }
                )
            }
        }
    }

    companion object {
        /**
         * Volatile, so the double-checked lock in getInstance publishes a fully built repository
         * to other threads.
         */
        @Volatile private var instance: SpecialEventDataRepository? = null

        fun getInstance(context: Context): SpecialEventDataRepository {
            return instance ?: synchronized(this) {
                // The application context is kept, so the singleton does not hold on to a
                // shorter-lived Context.
                instance ?: buildRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Builds its own dependency graph instead of sharing one with the rest of the app.
         */
        private fun buildRepository(appContext: Context): SpecialEventDataRepository {
            val preferencesManager = PreferencesManager(appContext)
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                // Logging is switched off, so request bodies and headers are not logged.
                level = HttpLoggingInterceptor.Level.NONE
            }
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(preferencesManager))
                .addInterceptor(loggingInterceptor)
                .build()
            // If the stored schema does not match, Room drops and recreates the database, losing
            // the local time blocks.
            val database = Room.databaseBuilder(
                appContext,
                RhythmDatabase::class.java,
                RhythmDatabase.DATABASE_NAME
            ).fallbackToDestructiveMigration().build()

            val placeholderApi = dummyApiService()

            val repository = WeekPlanningRepository(
                apiService = placeholderApi,
                preferencesManager = preferencesManager,
                okHttpClient = okHttpClient,
                moshi = moshi,
                timeBlockDao = database.timeBlockDao()
            )
            return SpecialEventDataRepository(appContext, repository)
        }

        /** Stub API service built against an unreachable base URL. */
        private fun dummyApiService(): RhythmApiService {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            return Retrofit.Builder()
                .baseUrl("https://placeholder.invalid/")
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(RhythmApiService::class.java)
        }
    }
}
