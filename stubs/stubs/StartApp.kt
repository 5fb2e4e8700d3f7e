/*
 * The start command's stand-in for the phone (not a test; the test run leaves it out): starts the
 * stand-in backend with its sample data and the app under Robolectric as Android would
 * (RhythmApplication, then MainActivity), sets the device up with the sample code as a user does
 * (the camera app's part: the scanned text goes back to the scan the app started), then prints the
 * text on the screen and writes a PNG of it to target/screen.png.
 *
 * Run: see README ("Start the app").
 */
package stubs

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavik.android.MainActivity
import com.renvavik.android.R
import com.renvavik.android.answerScan
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()
    private val httpLog = Logger.getLogger("okhttp3.OkHttpClient").apply { level = Level.WARNING } // only the screen is printed

    @Test fun start() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // A phone starts WorkManager from its startup provider; Robolectric doesn't run it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().build())
        val backend = StubBackend(File("stubs/sample-data.json"))
        val scenario = ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java))
        compose.onNodeWithText("Beginnen").performClick()
        compose.onNodeWithText("Scan QR-code").performClick()
        compose.waitForIdle()
        scenario.answerScan("""{"url": "${backend.url}", "token": "demo-ontvanger", "mode": "recipient"}""")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Naar vandaag").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Naar vandaag").performClick()
        val today = isToggleable() or hasText(context.getString(R.string.today_nothing_now))
        compose.waitUntil(10_000) { compose.onAllNodes(today).fetchSemanticsNodes().isNotEmpty() }
        repeat(20) { Thread.sleep(100); compose.waitForIdle() } // the planning banner loads after the blocks

        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        val png = File("target/screen.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("\n--- On the screen ---\n" + texts.joinToString("\n") + "\n--- Picture: ${png.absolutePath} ---\n")
        scenario.close()
        backend.stop()
    }
}
