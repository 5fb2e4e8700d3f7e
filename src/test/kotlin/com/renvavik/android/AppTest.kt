package com.renvavik.android

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.testing.WorkManagerTestInitHelper.ExecutorsMode
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.domain.model.AppMode
import com.renvavik.android.widget.SpecialEventDataRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.ServerSocket
import java.time.LocalDate

/** The app from its start, as a user goes through it, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a var because one test swaps in a backend with its own data; tearDown stops
     * whichever backend is current.
     */
    private var backend = startBackend()
    private val prefs = PreferencesManager(context)
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        // The test WorkManager lets the app schedule its work under Robolectric.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().build(), ExecutorsMode.PRESERVE_EXECUTORS)
        // Widget repositories kept from the test before would still hold its closed database.
        forgetWidgetRepositories()
        // Each test starts on a device that has not been onboarded.
        runBlocking { prefs.clearAll() }
    }

    @After fun tearDown() {
        // Every test must launch the activity, or this throws because scenario is still
        // uninitialized.
        scenario.close()
        backend.stop()
    }

    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    private fun scan(text: String) {
        // Waits for the screen to settle so the scan request has been started before it is
        // answered.
        compose.waitForIdle()
        scenario.answerScan(text)
    }

    /**
     * This is the text of a setup QR code: backend URL, token and app mode.
     */
    private fun code(token: String, mode: String) = """{"url": "${backend.url}", "token": "$token", "mode": "$mode"}"""

    private fun onboard(token: String = "demo-ontvanger", mode: String = "recipient") {
        launch()
        compose.onNodeWithText("Beginnen").performClick()
        compose.onNodeWithText("Scan QR-code").performClick()
        scan(code(token, mode))
    }

    @Test fun recipientScanRegistersAndLandsOnTodayWithTheServersBlocks() {
        onboard()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Naar vandaag").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Naar vandaag").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Water drinken", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(backend.url, runBlocking { prefs.backendUrl.first() })
        assertEquals(true, runBlocking { prefs.isOnboardingCompleted.first() })
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** A device that went through onboarding before. */
    private fun launchOnboarded(shows: String = "Water drinken") {
        // Registers straight with the backend and marks onboarding done, skipping the onboarding
        // screens.
        registerDevice(context, backend)
        runBlocking { prefs.setOnboardingCompleted(true) }
        launch()
        waitForText(shows)
    }

    @Test fun launchShowsOnboardingUntilItIsDone() {
        launch()
        waitForText("Welkom")
        // The first run is closed before the onboarded launch starts a second activity.
        scenario.close()
        launchOnboarded()
        compose.onNodeWithText("Vandaag").assertExists()
    }

    @Test fun caregiverScanConnectsInCaregiverMode() {
        onboard("demo-begeleider", "caregiver")
        waitForText("Naar vandaag")
        assertEquals(AppMode.CAREGIVER, runBlocking { prefs.appMode.first() })
        // The caregiver connect left exactly one session on the backend.
        assertEquals(1, backend.sessions.size)
    }

    @Test fun aRefusedTokenOrAnUnreadableCodeShowsTheErrorAndScanAgainReopensTheScanner() {
        // The backend refuses the token "fout", so registration fails.
        onboard(token = "fout")
        waitForText("Failed to register device")
        compose.onNodeWithText("Opnieuw scannen").performClick()
        // Scanning again clears the earlier error.
        compose.onAllNodesWithText("Failed to register device", substring = true).assertCountEquals(0)
        // Text that is not JSON is rejected as not a setup code.
        scan("geen json")
        waitForText("geen koppelcode")
        compose.onNodeWithText("Opnieuw scannen").performClick()
        scan(code("demo-ontvanger", "recipient"))
        waitForText("Naar vandaag")
    }

    @Test fun togglingATaskReachesTheServerAndShowsTheConfetti() {
        launchOnboarded()
        compose.onAllNodes(isToggleable())[0].performClick() // "Water drinken", the first task of the first block
        compose.mainClock.autoAdvance = false // the burst lasts under three seconds of the screen's clock
        // The clock is already paused, so the confetti is still on screen when the server has the
        // change.
        waitFor { backend.task("tb-dag", "t-water")!!["completed"] == true }
        // Steps the paused clock, at most one second, until the confetti node appears.
        compose.mainClock.advanceTimeUntil(1_000) { compose.onAllNodesWithTag("confetti").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test fun uncheckAllKeepsTheTasksThatTheServerCouldNotUncheck() {
        // The task is completed on the server before registering, so the app loads it checked.
        backend.task("tb-dag", "t-water")!!["completed"] = true
        registerDevice(context, backend)
        // Debug mode is what shows "Alles uitvinken" on today's screen.
        runBlocking { prefs.setOnboardingCompleted(true); prefs.setDebugMode(true) }
        launch()
        waitForText("Alles uitvinken")
        // The server goes down only after the screen has loaded, so the uncheck fails.
        backend.stop()
        compose.onNodeWithText("Alles uitvinken").performClick()
        waitForText("Failed to connect")
        // The task stays checked because the server could not uncheck it.
        compose.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test fun reloadShowsTheServersChangesAndTheCacheShowsWhenTheServerIsDown() {
        launchOnboarded()
        // The change is made on the server only, so just a reload can show it.
        backend.task("tb-dag", "t-water")!!["name"] = "Thee drinken"
        compose.onNodeWithContentDescription("Reload schedule").performClick()
        waitForText("Thee drinken")
        backend.stop() // the cached schedule shows when the server can't be reached
        scenario.close()
        launch()
        waitForText("Thee drinken")
    }

    /**
     * A tall screen lays out every block that is shown, all at once.
     */
    @Test @Config(qualifiers = "h2000dp")
    fun todayShowsOnlyTheBlocksOfThisDayWhoseHoursHaveBegunAndNotEnded() {
        // A block spans the whole day by default, so the time the test runs does not matter.
        fun block(name: String, fields: String, start: String = "00:00", end: String = "23:59") =
            """{"id": "$name", "name": "$name", "startTime": "$start", "endTime": "$end", "repetition": "-", $fields}"""
        // ISO weekdays run 1 (Monday) to 7 (Sunday); weekDay % 7 + 1 is the next day (for example
        // 7 gives 1), so it is never today.
        val weekDay = LocalDate.now().dayOfWeek.value
        // The sample backend is stopped before this test's own backend replaces it.
        backend.stop()
        backend = startBackend(
            """{"registrationTokens": ["demo-ontvanger"], "timeBlocks": [
            ${block("Elke dag", "\"isDaily\": true")}, ${block("Deze weekdag", "\"isWeekly\": true, \"weekDay\": $weekDay")},
            ${block("Andere weekdag", "\"isWeekly\": true, \"weekDay\": ${weekDay % 7 + 1}")},
            ${block("Vandaag eenmalig", "\"isOneTime\": true, \"specificDateOffset\": 0")},
            ${block("Morgen eenmalig", "\"isOneTime\": true, \"specificDateOffset\": 1")},
            ${block("Zonder nul", "\"isDaily\": true", start = "0:00")}, ${block("Leeg venster", "\"isDaily\": true", start = "23:59")}]}"""
        )
        launchOnboarded(shows = "Elke dag")
        // "Zonder nul" (start "0:00") and "Leeg venster" (23:59 to 23:59) are expected to stay
        // hidden, as are the other weekday and tomorrow.
        val shown = listOf("Elke dag", "Deze weekdag", "Vandaag eenmalig")
        for (name in shown + listOf("Andere weekdag", "Morgen eenmalig", "Zonder nul", "Leeg venster")) {
            // Each shown block appears exactly once; each hidden one not at all.
            compose.onAllNodesWithText(name).assertCountEquals(if (name in shown) 1 else 0)
        }
    }

    @Test fun theBannerOpensPlanningWhereActivitiesAreAddedAndRemoved() {
        launchOnboarded()
        // The sample data leaves two activities to plan.
        waitForText("Je moet nog 2 activiteiten plannen")
        compose.onNodeWithText("Je moet nog 2 activiteiten plannen").performClick()
        waitForText("Elke dag bewegen")
        // This matches any progress indicator; it waits until loading is over before clicking.
        val loading = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        compose.waitUntil(10_000) { compose.onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("+ 🚶 Wandelen").performClick()
        waitFor { backend.planned.size == 1 }
        compose.onNodeWithContentDescription("Terug").performClick()
        waitForText("1 activiteit gepland")
        // Brings the banner into view; it now counts one activity left.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Je moet nog 1 activiteit plannen"))
        compose.onNodeWithText("1 activiteit gepland").performClick()
        waitForText("Verwijderen")
        compose.onNodeWithText("Verwijderen").performClick()
        waitFor { backend.planned.isEmpty() }
        compose.onNodeWithText("+ 🚶 Wandelen").assertExists()
        // With the server down, a reload shows an error dialog that "Sluiten" dismisses.
        backend.stop()
        compose.onNodeWithContentDescription("Opnieuw laden").performClick()
        waitForText("Sluiten")
        compose.onNodeWithText("Sluiten").performClick()
        compose.onAllNodesWithText("Sluiten").assertCountEquals(0)
    }

    @Test fun disconnectUnregistersClearsTheStoredDataAndReturnsToANewOnboarding() {
        onboard()
        waitForText("Naar vandaag")
        compose.onNodeWithText("Naar vandaag").performClick()
        waitForText("Water drinken")
        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("Ontkoppelen")
        compose.onNodeWithText("Ontkoppelen").performClick()
        // The second "Ontkoppelen" node is the confirm button in the dialog.
        compose.onAllNodesWithText("Ontkoppelen")[1].performClick()
        waitForText("Welkom")
        // Disconnecting removed the session on the backend.
        assertEquals(0, backend.sessions.size)
        assertNull(runBlocking { prefs.backendUrl.first() })
        compose.onNodeWithText("Beginnen").performClick()
        compose.onNodeWithText("Scan QR-code").assertExists()
    }

    private fun switch(label: String) {
        val row = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot
        // Picks the toggle whose vertical center lies within the label's row, since the switch
        // carries no text of its own.
        compose.onNode(isToggleable() and SemanticsMatcher("beside $label") { it.boundsInRoot.center.y in row.top..row.bottom }).performClick()
    }

    @Test @Config(qualifiers = "h2000dp") // the whole settings list on the screen
    fun settingsSwitchesPersistResetRestoresThemAndDeveloperModeShowsTheDataSectionAndTheDebugItems() {
        launchOnboarded()
        compose.onNodeWithContentDescription("Settings").performClick()
        switch("Meldingen")
        // Turning notifications off is persisted in the preferences.
        waitFor { runBlocking { !prefs.notificationsEnabled.first() } }
        switch("Ontwikkelaarsmodus")
        waitForText("Verbinding testen")
        compose.onNodeWithText("Verbinding testen").performClick()
        // The sample data yields four time blocks.
        waitForText("Success! Fetched 4 time blocks")
        compose.onNodeWithText("Sluiten").performClick()
        compose.onAllNodesWithText("Success", substring = true).assertCountEquals(0)
        compose.onNodeWithContentDescription("Terug").performClick()
        // Back on today's screen, developer mode shows the debug item.
        waitForText("taken gedaan")
        compose.onNodeWithText("Alles uitvinken").assertExists()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Instellingen herstellen").performClick()
        // Reset turns notifications back on and developer mode off.
        waitFor { runBlocking { prefs.notificationsEnabled.first() && !prefs.isDebugMode.first() } }
    }

    @Test @Config(qualifiers = "h2000dp")
    fun developerModeEditsTheBackendUrlAndTokenThatTheConnectionTestAndTheDeviceSectionUse() {
        launchOnboarded()
        compose.onNodeWithContentDescription("Settings").performClick()
        switch("Ontwikkelaarsmodus")
        waitForText("Verbinding testen")
        val url = compose.onNode(hasSetTextAction() and hasText("Backend-URL")).assert(hasText(backend.url))
        val token = compose.onNode(hasSetTextAction() and hasText("Token")).assert(hasText(runBlocking { prefs.authToken.first()!! }))
        // ServerSocket(0) takes a free port and closes it again, so nothing listens at this URL
        // and the test fails.
        url.performTextReplacement("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        compose.onNodeWithText("Cache wissen").performClick() // else the test answers from the cache
        waitForText("Cache cleared")
        compose.onNodeWithText("Verbinding testen").performClick()
        waitForText("Error:")
        // The URL is entered without its trailing slash and is stored as typed.
        url.performTextReplacement(backend.url.removeSuffix("/"))
        compose.onNodeWithText("Verbinding testen").performClick()
        waitForText("Success! Fetched 4 time blocks")
        assertEquals(backend.url.removeSuffix("/"), runBlocking { prefs.backendUrl.first() })
        // Emptying the token leaves the device section showing it is not connected.
        token.performTextClearance()
        waitForText("Niet verbonden")
    }

    @Test fun theDeepLinkOpensSpecialEventsWithTheSampleEvent() {
        registerDevice(context, backend)
        runBlocking {
            prefs.setOnboardingCompleted(true)
            // Special events are loaded before launch so the screen has them to show.
            SpecialEventDataRepository.getInstance(context).refresh()
        }
        // The navigate_to extra opens the special events screen straight away.
        launch(Intent(context, MainActivity::class.java).putExtra("navigate_to", "special_events"))
        waitForText("Verjaardag oma")
        // The sample birthday falls five days after today.
        compose.onNodeWithText("Over 5 dagen").assertExists()
    }
}
