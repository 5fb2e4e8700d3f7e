package com.renvavik.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.testing.WorkManagerTestInitHelper.ExecutorsMode
import com.google.zxing.client.android.Intents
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
import org.robolectric.Shadows.shadowOf

/** The app from its start, as a user goes through it, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val backend = startBackend()
    private val prefs = PreferencesManager(context)
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().build(), ExecutorsMode.PRESERVE_EXECUTORS)
        forgetWidgetRepositories()
        runBlocking { prefs.clearAll() }
    }

    @After fun tearDown() {
        scenario.close()
        backend.stop()
    }

    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /** Does the camera app's part: answers the scan the app started with the code's text. */
    private fun scan(text: String) {
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
        }
    }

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
    private fun launchOnboarded() {
        registerDevice(context, backend)
        runBlocking { prefs.setOnboardingCompleted(true) }
        launch()
        waitForText("Water drinken")
    }

    @Test fun launchShowsOnboardingUntilItIsDone() {
        launch()
        waitForText("Welkom")
        scenario.close()
        launchOnboarded()
        compose.onNodeWithText("Vandaag").assertExists()
    }

    @Test fun caregiverScanConnectsInCaregiverMode() {
        onboard("demo-begeleider", "caregiver")
        waitForText("Naar vandaag")
        assertEquals(AppMode.CAREGIVER, runBlocking { prefs.appMode.first() })
        assertEquals(1, backend.sessions.size)
    }

    @Test fun aRefusedTokenOrAnUnreadableCodeShowsTheErrorAndScanAgainReopensTheScanner() {
        onboard(token = "fout")
        waitForText("Failed to register device")
        compose.onNodeWithText("Opnieuw scannen").performClick()
        compose.onAllNodesWithText("Failed to register device", substring = true).assertCountEquals(0)
        scan("geen json")
        waitForText("geen koppelcode")
        compose.onNodeWithText("Opnieuw scannen").performClick()
        scan(code("demo-ontvanger", "recipient"))
        waitForText("Naar vandaag")
    }

    @Test fun togglingATaskReachesTheServer() {
        launchOnboarded()
        compose.onAllNodes(isToggleable())[0].performClick() // "Water drinken", the first task of the first block
        compose.waitUntil(10_000) { backend.task("tb-dag", "t-water")!!["completed"] == true }
        compose.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test fun disconnectUnregistersClearsTheStoredDataAndReturnsToOnboarding() {
        launchOnboarded()
        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("Pixel 8")
        compose.onNodeWithText("Ontkoppelen").performClick()
        compose.onAllNodesWithText("Ontkoppelen")[1].performClick()
        waitForText("Welkom")
        assertEquals(0, backend.sessions.size)
        assertNull(runBlocking { prefs.backendUrl.first() })
    }

    @Test fun developerModeShowsTheDebugItemsOnToday() {
        launchOnboarded()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Ontwikkelaarsmodus"))
        compose.onNode(isToggleable() and hasAnySibling(hasText("Ontwikkelaarsmodus"))).performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Verbinding testen"))
        compose.onNodeWithContentDescription("Terug").performClick()
        waitForText("taken gedaan")
        compose.onNodeWithText("Alles uitvinken").assertExists()
    }

    @Test fun theDeepLinkOpensSpecialEventsWithTheSampleEvent() {
        registerDevice(context, backend)
        runBlocking {
            prefs.setOnboardingCompleted(true)
            SpecialEventDataRepository.getInstance(context).refresh()
        }
        launch(Intent(context, MainActivity::class.java).putExtra("navigate_to", "special_events"))
        waitForText("Verjaardag oma")
        compose.onNodeWithText("Over 5 dagen").assertExists()
    }
}
