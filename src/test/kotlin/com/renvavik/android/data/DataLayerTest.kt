/*
 * Runs the real repositories against StubBackend loaded with the sample data, building
 * preferences, the Room database and the HTTP stack through the same DataModule and NetworkModule
 * provider functions Hilt calls. AuthRepository, WeekPlanningRepository and PlanningRepository
 * share one PreferencesManager, OkHttp client and Moshi instance, so the url and token that
 * registration stores are what the other two send. Each test starts with cleared preferences and
 * ends by stopping the backend and closing the database. Four of the six tests first call
 * register(), because the week and planning calls need a registered device key.
 */
package com.renvavik.android.data

import androidx.test.core.app.ApplicationProvider
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.RhythmDatabase
import com.renvavik.android.data.local.entity.PlanningActivityEntity
import com.renvavik.android.data.remote.AuthInterceptor
import com.renvavik.android.data.repository.AuthRepository
import com.renvavik.android.data.repository.PlanningRepository
import com.renvavik.android.data.repository.Result
import com.renvavik.android.data.repository.WeekPlanningRepository
import com.renvavik.android.di.DataModule
import com.renvavik.android.di.NetworkModule
import com.renvavik.android.domain.model.AppMode
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubBackend

/** The repositories wired from DataModule and NetworkModule as Hilt wires them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * JUnit builds a new instance for each test method, so every field below, backend and database
     * included, is fresh per test.
     */
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Serves the sample data; stop() shuts it down, and some tests stop it earlier to force the
     * offline path.
     */
    private val backend = StubBackend(File("stubs/sample-data.json"))
    private val prefs: PreferencesManager = DataModule.providePreferencesManager(context)
    private val database: RhythmDatabase = DataModule.provideRhythmDatabase(context)
    private val moshi = NetworkModule.provideMoshi()
    /**
     * AuthInterceptor gets the same prefs that registration writes, which ties requests to
     * whatever token is stored at the time.
     */
    private val client = NetworkModule.provideOkHttpClient(NetworkModule.provideHttpLoggingInterceptor(), AuthInterceptor(prefs))
    private val api = NetworkModule.provideRhythmApiService(NetworkModule.provideRetrofit(client, moshi))
    private val auth = AuthRepository(prefs, client, moshi)
    /**
     * The week repository caches through the time block DAO, which the offline fetch in the week
     * planning test reads back.
     */
    private val week = WeekPlanningRepository(api, prefs, client, moshi, DataModule.provideTimeBlockDao(database))
    /**
     * The planning repository caches through four DAOs: categories, activities, rules and planned
     * activities.
     */
    private val planning = PlanningRepository(
        api, prefs, client, moshi, database.planningCategoryDao(), database.planningActivityDao(),
        database.planningRuleDao(), database.plannedActivityDao()
    )
    private val today = LocalDate.now()
    /**
     * Today's date in the default zone, written as midnight UTC in ISO form, for example
     * yyyy-MM-ddT00:00:00Z, since the server calls take a date-time while the cache lookups take
     * plain today.toString().
     */
    private val todayParam = today.atStartOfDay().atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE_TIME)

    /**
     * Every test starts with no stored url, token, mode or name, which the refused-registration
     * checks rely on.
     */
    @Before fun clearPrefs() = runBlocking { prefs.clearAll() }

    @After fun stop() {
        backend.stop()
        database.close()
    }

    /**
     * Registers with the token the sample data accepts and returns the device key; the result's
     * toString is the failure message, so an Error shows its cause.
     */
    private fun register() = runBlocking {
        val result = auth.registerDevice(backend.url, "demo-ontvanger", "Pixel 8")
        assertTrue(result.toString(), result is Result.Success)
        (result as Result.Success).data.deviceKey
    }

    /**
     * The refused attempt runs while prefs are still empty, so the nulls prove it stored nothing;
     * the successful one stores the key as backendToken, and the backend records the device name
     * under that key.
     */
    @Test fun registrationStoresUrlDeviceKeyAndNameAndARefusedTokenStoresNothing() = runBlocking {
        val refused = auth.registerDevice(backend.url, "wrong-token", "Pixel 8")
        assertTrue(refused is Result.Error)
        assertNull(prefs.backendUrl.first())
        assertNull(prefs.backendToken.first())

        val key = register()
        assertEquals(backend.url, prefs.backendUrl.first())
        assertEquals(key, prefs.backendToken.first())
        assertEquals("Pixel 8", prefs.deviceName.first())
        assertEquals("Pixel 8", backend.sessions[key])
    }

    /**
     * A caregiver connect stores the session token in the same backendToken slot and sets the mode
     * to CAREGIVER; the unknown code is tried only after the successful connect.
     */
    @Test fun caregiverConnectStoresSessionTokenAndMode() = runBlocking {
        val result = auth.connectAsCaregiver(backend.url, "demo-begeleider")
        val session = (result as Result.Success).data.sessionToken
        assertEquals(session, prefs.backendToken.first())
        assertEquals(AppMode.CAREGIVER, prefs.appMode.first())
        assertTrue(prefs.isBackendConfigured.first())
        assertTrue(auth.connectAsCaregiver(backend.url, "onbekend") is Result.Error)
    }

    /**
     * The first fetch comes from the server; once the backend stops, the same call still succeeds
     * but with fromCache set and the same blocks read back from the time block cache.
     */
    @Test fun weekPlanningIsCachedAndServedFromTheCacheWhenTheServerIsDown() = runBlocking {
        register()
        val fresh = week.fetchWeekPlanning() as Result.Success
        assertFalse(fresh.fromCache)
        val birthday = fresh.data.timeBlocks.first { it.id == "tb-verjaardag" }
        // The sample data's birthday date is relative to today: five days ahead.
        assertEquals(today.plusDays(5).toString(), birthday.specificDate)
        assertEquals("Oma", birthday.persons.single().name)

        backend.stop()
        val cached = week.fetchWeekPlanning() as Result.Success
        assertTrue(cached.fromCache)
        // Ids are sorted before comparing because the cache need not keep the server's order.
        assertEquals(fresh.data.timeBlocks.map { it.id }.sorted(), cached.data.timeBlocks.map { it.id }.sorted())
        assertEquals(
            fresh.data.timeBlocks.first { it.id == "tb-dag" }.tasks,
            cached.data.timeBlocks.first { it.id == "tb-dag" }.tasks
        )
    }

    /**
     * A handler on the root java.util.logging logger collects every message that reaches it while
     * the completion request runs, and none may contain the device key.
     */
    @Test fun taskCompletionReachesTheServerAndTheTokenIsNotLogged() = runBlocking {
        val key = register()
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger("").addHandler(handler)
        assertTrue(week.updateTaskCompletion("tb-dag", "t-water", true) is Result.Success)
        // Removed right after the call so that later logging in the test run isn't collected.
        Logger.getLogger("").removeHandler(handler)
        assertTrue(logged.toString(), logged.none { key in it })
        // The backend's own task record shows the completion arrived.
        assertEquals(true, backend.task("tb-dag", "t-water")!!["completed"])
        // A task id the backend doesn't know turns into an Error, not an exception.
        assertTrue(week.updateTaskCompletion("tb-dag", "bestaat-niet", true) is Result.Error)
    }

    /**
     * Walks one planned activity through its whole life: sample activities and rules are read, one
     * activity is planned for today, read back from the server and from the cache, deleted from
     * both, and finally the activity list is served offline from the cache.
     */
    @Test fun planningDataAndPlannedActivitiesAreCreatedAndDeleted() = runBlocking {
        register()
        val activities = planning.fetchAvailableActivities() as Result.Success
        // Names come back in the sample data's order.
        assertEquals(listOf("Wandelen", "Fietsen", "Puzzelen"), activities.data.map { it.name })
        val rules = (planning.fetchPlanningRequirements(todayParam) as Result.Success).data.rules
        assertEquals(listOf("r-bewegen", "r-ontspannen"), rules.map { it.id })
        // The first rule carries its time block as a nested object.
        assertEquals("tb-dag", rules.first().timeBlock?.id)

        val created = planning.createPlannedActivity("a-wandelen", "tb-dag", todayParam) as Result.Success
        // Exactly one record on the backend after the create.
        assertEquals(1, backend.planned.size)
        val forToday = planning.fetchPlannedActivitiesForDate(todayParam) as Result.Success
        assertEquals(listOf(created.data.id), forToday.data.map { it.id })
        val cachedRow = (planning.getCachedPlannedActivitiesForDate(today.toString()) as Result.Success).data.single()
        assertEquals("a-wandelen", cachedRow.activityId)
        // A row fetched from the server is cached with localOnly false.
        assertFalse(cachedRow.localOnly)

        assertTrue(planning.deletePlannedActivity(created.data.id) is Result.Success)
        assertTrue(backend.planned.isEmpty())
        // The delete also clears the cached row for the day.
        assertTrue((planning.getCachedPlannedActivitiesForDate(today.toString()) as Result.Success).data.isEmpty())

        backend.stop()
        val offline = planning.fetchAvailableActivities() as Result.Success
        assertTrue(offline.fromCache)
        // The cached activity still carries its categories with their names after the server is
        // gone.
        assertEquals(listOf("Bewegen"), offline.data.first { it.id == "a-wandelen" }.categories.map { it.name })
        val dao = database.planningActivityDao() // a category id with a comma is read back whole
        // Writes straight through the DAO, past the repository, so only the Room column conversion
        // of the category list is under test.
        dao.insertActivities(listOf(PlanningActivityEntity("a-x", "X", null, null, listOf("c-1,2", "c-\"3\""))))
        assertEquals(listOf("c-1,2", "c-\"3\""), dao.getActivityById("a-x")!!.categories)
    }

    /**
     * Logout ends the session on the backend, clears the stored url and resets the onboarding flag
     * set just before it.
     */
    @Test fun logoutUnregistersTheDeviceAndClearsTheStoredSettings() = runBlocking {
        val key = register()
        prefs.setOnboardingCompleted(true)
        auth.logout()
        assertFalse(key in backend.sessions)
        assertNull(prefs.backendUrl.first())
        assertFalse(prefs.isOnboardingCompleted.first())
    }
}
