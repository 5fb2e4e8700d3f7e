package com.renvavik.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.google.zxing.client.android.Intents
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.remote.AuthInterceptor
import com.renvavik.android.data.repository.AuthRepository
import com.renvavik.android.di.NetworkModule
import com.renvavik.android.widget.SpecialEventDataRepository
import com.renvavik.android.widget.WidgetDataRepositoryHolder
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.StubBackend

/** The stand-in backend with the sample data, or with the given data (JSON). */
fun startBackend(json: String? = null): StubBackend =
    StubBackend(json?.let { File.createTempFile("backend", ".json").apply { writeText(it) } } ?: File("stubs/sample-data.json"))

/** Registers this device with the backend as onboarding does: AuthRepository wired like Hilt wires it. */
fun registerDevice(context: Context, backend: StubBackend, token: String = "demo-ontvanger") = runBlocking {
    val prefs = PreferencesManager(context)
    // Stored settings are cleared first, so registration starts from nothing, as a new install
    // would.
    prefs.clearAll()
    val moshi = NetworkModule.provideMoshi()
    // Built like the app's client, so AuthInterceptor applies to the request.
    val client = NetworkModule.provideOkHttpClient(NetworkModule.provideHttpLoggingInterceptor(), AuthInterceptor(prefs))
    AuthRepository(prefs, client, moshi).registerDevice(backend.url, token, "Pixel 8")
}

/** Runs the main looper until the condition holds (background work posts back to it), at most ten seconds. */
fun waitFor(condition: () -> Boolean) {
    // The deadline is ten seconds; past it the test fails with "condition not met in time".
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // Runs what background work has posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives background threads time to progress between checks.
        Thread.sleep(20)
    }
}

/** Does the camera app's part: answers the scan the activity started with the code's text. */
fun ActivityScenario<out Activity>.answerScan(text: String) = onActivity { activity ->
    val started = shadowOf(activity).nextStartedActivityForResult
    // Answers the scanner intent the activity started, with RESULT_OK and the text as the scan
    // result.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
}

/**
 * Collects the non-empty texts of all TextViews in the tree, depth first.
 */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}.filter { it.isNotEmpty() }

/** The innermost clickable view that shows the text. */
fun View.clickableWith(text: String): View? {
    // Children are searched first, so the innermost matching clickable view wins over its parents.
    if (this is ViewGroup) (0 until childCount).firstNotNullOfOrNull { getChildAt(it).clickableWith(text) }?.let { return it }
    return takeIf { hasOnClickListeners() && text in texts() }
}

/**
 * Robolectric gives every test a fresh application but keeps static fields, and closes the databases
 * of the test before: forget the widgets' process-wide repositories, as a new process would.
 */
fun forgetWidgetRepositories() {
    for (holder in listOf(WidgetDataRepositoryHolder, SpecialEventDataRepository.Companion)) {
        // For an object the field sits on the object's class; for a companion it sits on the
        // enclosing class, which is searched when the first finds none.
        holder.javaClass.declaredFields.filter { it.name == "instance" }.ifEmpty {
            holder.javaClass.enclosingClass.declaredFields.filter { it.name == "instance" }
        }.forEach { it.isAccessible = true; it.set(null, null) }
    }
}
