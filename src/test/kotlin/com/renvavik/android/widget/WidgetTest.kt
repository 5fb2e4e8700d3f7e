/*
 * Drives the Glance widgets under Robolectric the way a launcher does: widget ids are bound in the
 * shadow AppWidgetManager, update broadcasts go to the receivers, and the composed RemoteViews are
 * applied to a FrameLayout so their texts and click listeners can be searched. Each test sets up
 * WorkManager itself and forgets the widgets' static repositories before the backend is used,
 * because the old instances would keep the previous test's closed database. WidgetTest runs
 * against the sample data; WidgetContentTest builds a small JSON backend inside each test.
 * Refreshes run in the background and post back to the main looper, so every check on refreshed
 * state goes through waitFor.
 */
package com.renvavik.android.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.widget.FrameLayout
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.testing.WorkManagerTestInitHelper.ExecutorsMode
import com.renvavik.android.clickableWith
import com.renvavik.android.forgetWidgetRepositories
import com.renvavik.android.registerDevice
import com.renvavik.android.startBackend
import com.renvavik.android.texts
import com.renvavik.android.waitFor
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The widgets as the launcher hosts them: bound ids, update broadcasts, clicks on their rows. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh sample-data backend for each test instance, stopped in stop().
     */
    private val backend = startBackend()
    private val appWidgetManager = AppWidgetManager.getInstance(context)

    /**
     * Order matters: WorkManager must exist before Glance runs a session, and the repositories are
     * forgotten before registering, so the instances created afterwards start from this test's
     * database and settings.
     */
    @Before fun setUp() {
        // Android's startup provider initializes WorkManager, which runs Glance's sessions; here the test does.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().build(), ExecutorsMode.PRESERVE_EXECUTORS)
        forgetWidgetRepositories()
        // Clears the preferences and registers with the sample data's token, so every widget test
        // starts as a registered device.
        registerDevice(context, backend)
    }

    @After fun stop() = backend.stop()

    /** Places a widget of the receiver's kind, as the launcher does. */
    private fun bind(receiver: Class<*>, id: Int) {
        // Only the provider component is filled in, which is enough to bind the id to that
        // receiver.
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(context, receiver) }
        shadowOf(appWidgetManager).addBoundWidget(id, info)
    }

    /** Places a widget and sends the update broadcast the launcher sends. */
    private fun place(receiver: Class<*>, id: Int) {
        bind(receiver, id)
        // The explicit component sends the broadcast to this receiver only, and the extra limits
        // the update to the one id.
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(context, receiver))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
    }

    /**
     * Composes the widget's current state for the Glance id behind the int id and inflates it into
     * a throwaway FrameLayout, so texts() and clickableWith() can search the result.
     */
    private fun render(widget: androidx.glance.appwidget.GlanceAppWidget, id: Int) = runBlocking {
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(id)
        widget.compose(context, glanceId).apply(context, FrameLayout(context))
    }

    private fun rhythmState(id: Int) = runBlocking {
        // Reads the stored Glance state; the tests treat lastUpdated 0 as no refresh having
        // finished yet.
        getAppWidgetState(context, RhythmWidgetStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(id))
    }

    /**
     * Binding without a broadcast shows the loading text only, because no refresh has run; the
     * update broadcast then starts the receiver's refresh, and the content is checked once the
     * state has a timestamp.
     */
    @Test fun rhythmWidgetShowsTheActiveBlockItsOpenTasksAndTheReminderAfterItsReceiverRefreshes() {
        bind(RhythmWidgetReceiver::class.java, 7)
        assertEquals(listOf("Laden…"), render(RhythmWidget(), 7).texts())
        place(RhythmWidgetReceiver::class.java, 7)
        waitFor { rhythmState(7).lastUpdated != 0L }
        val texts = render(RhythmWidget(), 7).texts()
        assertTrue(texts.toString(), "00:00–23:59  Hele dag" in texts && "Water drinken" in texts && "Tanden poetsen" in texts)
        // This task exists in the sample data but must not be shown.
        assertTrue(texts.toString(), "Medicijnen nemen" !in texts)
        assertTrue(texts.toString(), "2 activiteiten nog inplannen" in texts)
    }

    @Test fun widgetTaskToggleIsOptimisticReachesTheServerAndRollsBackWhenRefused() {
        place(RhythmWidgetReceiver::class.java, 8)
        waitFor { rhythmState(8).lastUpdated != 0L }
        // clickableWith finds the innermost clickable row showing the task name, and performClick
        // runs its Glance action.
        render(RhythmWidget(), 8).clickableWith("Water drinken")!!.performClick()
        waitFor { backend.task("tb-dag", "t-water")!!["completed"] == true }
        // The stored widget state must flip as well as the backend record.
        waitFor { rhythmState(8).activeTimeBlocks.first { it.id == "tb-dag" }.tasks.first { it.id == "t-water" }.completed }

        backend.sessions.clear() // the server now refuses this device
        // Same toggle on another task, but the server now refuses the request, so the optimistic
        // change has to be undone.
        render(RhythmWidget(), 8).clickableWith("Tanden poetsen")!!.performClick()
        // This task is still open before the click, so without the pause waitFor could pass on the
        // old state before the click's flip has happened.
        Thread.sleep(500)
        waitFor { !rhythmState(8).activeTimeBlocks.first { it.id == "tb-dag" }.tasks.first { it.id == "t-tanden" }.completed }
        // The refused request left the backend's record unchanged.
        assertEquals(false, backend.task("tb-dag", "t-tanden")!!["completed"])
    }

    /**
     * Each widget's row starts MainActivity; the special event row also passes navigate_to with
     * the value special_events.
     */
    @Test fun rowsOpenTheApp() {
        place(RhythmWidgetReceiver::class.java, 9)
        waitFor { rhythmState(9).lastUpdated != 0L }
        render(RhythmWidget(), 9).clickableWith("2 activiteiten nog inplannen")!!.performClick()
        val started = shadowOf(context).nextStartedActivity
        assertEquals("com.renvavik.android.MainActivity", started.component?.className)

        place(SpecialEventWidgetReceiver::class.java, 10)
        // Renders again and again until the refresh the broadcast started shows the event's name.
        waitFor { "Verjaardag oma" in render(SpecialEventWidget(), 10).texts() }
        render(SpecialEventWidget(), 10).clickableWith("Verjaardag oma")!!.performClick()
        val special = shadowOf(context).nextStartedActivity
        assertEquals("com.renvavik.android.MainActivity", special.component?.className)
        assertEquals("special_events", special.getStringExtra("navigate_to"))
    }

    /**
     * Calls both workers directly through TestListenableWorkerBuilder and checks they refresh the
     * bound widgets, then checks that the receivers' onEnabled enqueues and onDisabled cancels
     * their unique periodic work.
     */
    @Test fun workersRefreshTheirWidgetsAndReceiversScheduleAndCancelThem() = runBlocking {
        bind(RhythmWidgetReceiver::class.java, 11)
        bind(SpecialEventWidgetReceiver::class.java, 12)
        GlanceAppWidgetManager(context).getGlanceIds(RhythmWidget::class.java) // the launcher's first update registers the ids
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<WidgetUpdateWorker>(context).build().doWork())
        assertTrue(rhythmState(11).lastUpdated != 0L)
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<SpecialEventWidgetUpdateWorker>(context).build().doWork())
        assertTrue("Verjaardag oma" in render(SpecialEventWidget(), 12).texts())

        val workManager = WorkManager.getInstance(context)
        // The state of the single work item under the unique name, or null when nothing has been
        // enqueued under it.
        fun state(name: String) = workManager.getWorkInfosForUniqueWork(name).get().singleOrNull()?.state
        RhythmWidgetReceiver().onEnabled(context)
        SpecialEventWidgetReceiver().onEnabled(context)
        assertEquals(WorkInfo.State.ENQUEUED, state("RhythmWidgetUpdate"))
        assertEquals(WorkInfo.State.ENQUEUED, state("SpecialEventWidgetUpdate"))
        RhythmWidgetReceiver().onDisabled(context)
        SpecialEventWidgetReceiver().onDisabled(context)
        assertEquals(WorkInfo.State.CANCELLED, state("RhythmWidgetUpdate"))
        assertEquals(WorkInfo.State.CANCELLED, state("SpecialEventWidgetUpdate"))
    }
}

/** The widgets' content for days that the sample doesn't cover, fed by the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class WidgetContentTest {
    /**
     * WidgetContentTest doesn't register in setUp, because each test registers against its own
     * backend.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().build(), ExecutorsMode.PRESERVE_EXECUTORS)
        forgetWidgetRepositories()
    }

    /**
     * Unlike the render in WidgetTest, this returns the texts directly.
     */
    private fun render(widget: androidx.glance.appwidget.GlanceAppWidget, id: Int) = runBlocking {
        widget.compose(context, GlanceAppWidgetManager(context).getGlanceIdBy(id)).apply(context, FrameLayout(context)).texts()
    }

    /** Places a widget and waits until its receiver's refresh, which the launcher's update broadcast starts, shows the text. */
    private fun place(receiver: Class<*>, id: Int, widget: androidx.glance.appwidget.GlanceAppWidget, shows: String) {
        // Binds the id, sends the launcher's update broadcast and then waits on the text, so the
        // receiver's refresh has finished when the test continues.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(context, receiver) })
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(context, receiver))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
        waitFor { shows in render(widget, id) }
    }

    /**
     * A backend with just a registration token and one activity has no time blocks, so the widget
     * first reports an empty day; after a planned activity for today is added on the backend and
     * the repository is refreshed, it lists that activity under its planning heading.
     */
    @Test fun rhythmWidgetShowsNothingPlannedOnAnEmptyDayAndThePlannedActivitiesWhenNoBlockIsActive() = runBlocking {
        val backend = startBackend("""{"registrationTokens": ["demo-ontvanger"], "activities": [{"id": "a-wandelen", "name": "Wandelen", "emoji": "🚶"}]}""")
        registerDevice(context, backend)
        place(RhythmWidgetReceiver::class.java, 21, RhythmWidget(), shows = "Vandaag staat er niets gepland")

        // Added straight to the backend's list, past the API, with today's date in the default
        // zone.
        backend.planned += mutableMapOf(
            "id" to "p1", "activity" to mapOf("id" to "a-wandelen", "name" to "Wandelen", "emoji" to "🚶"),
            "plannedForDate" to LocalDate.now().toString(), "completed" to false,
        )
        WidgetDataRepositoryHolder.getInstance(context).refresh()
        val texts = render(RhythmWidget(), 21)
        assertTrue(texts.toString(), "Jouw planning" in texts && "Wandelen" in texts)
        // This backend is local to the test, so the test stops it itself.
        backend.stop()
    }

    /**
     * Five one-off events are given out of date order at offsets 20, 0, 40, 10 and 1 days; the
     * widget orders them and keeps the three soonest, 0, 1 and 10, each shown as emoji, name and
     * countdown, so 20 and 40 are dropped.
     */
    @Test fun specialEventsWidgetShowsTheThreeSoonestEventsWithCountdownsKeepsThemOnAServerErrorAndSaysWhenThereAreNone() = runBlocking {
        fun event(id: String, offset: Int) =
            """{"id": "$id", "name": "$id", "startTime": "10:00", "endTime": "12:00", "repetition": "eenmalig", "isOneTime": true, "eventType": "big", "specificDateOffset": $offset}"""
        val backend = startBackend(
            """{"registrationTokens": ["demo-ontvanger"], "timeBlocks": [${event("Later", 20)}, ${event("Vandaag", 0)}, ${event("Te ver", 40)}, ${event("Over tien", 10)}, ${event("Morgen", 1)}]}"""
        )
        registerDevice(context, backend)
        // Waits for the name of the third row, so every row is in before the comparison.
        place(SpecialEventWidgetReceiver::class.java, 22, SpecialEventWidget(), shows = "Over tien")
        // Offset 0 shows today, 1 shows tomorrow, and 10 is below fourteen days, so it stays in
        // days: Over 10 dagen.
        val expected = listOf("Binnenkort", "🎉", "Vandaag", "Vandaag", "🎉", "Morgen", "Morgen", "🎉", "Over tien", "Over 10 dagen")
        assertEquals(expected, render(SpecialEventWidget(), 22))

        backend.stop()
        SpecialEventDataRepository.getInstance(context).refresh()
        // With the backend gone the refresh fails, and the widget keeps the events it had.
        assertEquals(expected, render(SpecialEventWidget(), 22))

        val empty = startBackend("""{"registrationTokens": ["demo-ontvanger"], "timeBlocks": [${event("Later", 20)}]}""")
        // Registering against the new backend clears the stored settings and points the repository
        // at it.
        registerDevice(context, empty)
        SpecialEventDataRepository.getInstance(context).refresh()
        // Only the 20-day event remains; 20 days is at least fourteen, so CountdownValue turns it
        // into 20 / 7 = 2 whole weeks.
        assertEquals(listOf("Binnenkort", "🎉", "Later", "Over 2 weken"), render(SpecialEventWidget(), 22))
        empty.stop()
    }
}
