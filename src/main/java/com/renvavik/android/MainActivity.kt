/*
 * Runs the app's single activity and decides which top-level screen to show. onCreate reads an
 * optional "navigate_to" extra and passes it to RhythmApp inside the theme. RhythmApp reads the
 * onboarding flag once from PreferencesManager and shows a spinner while the flag is unknown. It
 * then shows either the onboarding screen or MainNavigation. Finishing onboarding saves the flag
 * and switches to navigation, while disconnecting clears every preference and returns to
 * onboarding. MainNavigation always opens on "today" and then pushes any requested destination on
 * top of it.
 */
package com.renvavik.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.ui.screens.onboarding.OnboardingScreen
import com.renvavik.android.ui.screens.planning.PlanningScreen
import com.renvavik.android.ui.screens.settings.SettingsScreen
import com.renvavik.android.ui.screens.special.SpecialEventsScreen
import com.renvavik.android.ui.screens.today.TodayScreen
import com.renvavik.android.ui.theme.RhythmTheme
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        // Check for navigation intent
        val navigateTo = intent?.getStringExtra("navigate_to")
        // Only "special_events" maps to a destination. A missing extra or any other value, such as
        // "settings", gives null, and the app opens on today.
        val startDestination = when (navigateTo) {
            "special_events" -> "special_events"
            else -> null
        }
        
        setContent {
            RhythmTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    RhythmApp(startDestination = startDestination)
                }
            }
        }
    }
}

@Composable
fun RhythmApp(startDestination: String? = null) {
    val context = LocalContext.current
    // remember keeps one PreferencesManager for as long as RhythmApp stays in composition, so a
    // recomposition does not build a new one.
    val preferencesManager = remember { PreferencesManager(context) }
    val coroutineScope = rememberCoroutineScope()
    val navController = rememberNavController()
    
    // Null means the flag has not been read yet, which is not the same as false. The when below
    // has a separate branch for each of the three values.
    var onboardingCompleted by remember { mutableStateOf<Boolean?>(null) }
    
    LaunchedEffect(Unit) {
        // first() takes only the current stored value and then stops collecting. Later changes to
        // the stored flag are not observed, so the two callbacks below update this state by hand.
        onboardingCompleted = preferencesManager.isOnboardingCompleted.first()
    }
    
    when (onboardingCompleted) {
        null -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        false -> {
            OnboardingScreen(
                onOnboardingComplete = {
                    coroutineScope.launch {
                        // The flag is written before the state changes. If the write throws, the
                        // coroutine stops before the next line runs, and the onboarding screen
                        // stays up.
                        preferencesManager.setOnboardingCompleted(true)
                        onboardingCompleted = true
                    }
                }
            )
        }
        true -> {
            MainNavigation(
                navController = navController,
                startDestination = startDestination,
                onDisconnect = {
                    coroutineScope.launch {
                        // Preferences are cleared before the state flips to false, so the
                        // onboarding screen only appears once the stored flag is gone.
                        preferencesManager.clearAll()
                        onboardingCompleted = false
                    }
                }
            )
        }
    }
}

@Composable
private fun MainNavigation(
    navController: NavHostController,
    startDestination: String?,
    onDisconnect: () -> Unit
) {
    // The graph always starts at "today", whatever startDestination is. A requested destination is
    // pushed later by the effect below.
    NavHost(
        navController = navController,
        startDestination = "today"
    ) {
        // Settings and planning are pushed onto the back stack, and each popBackStack in their
        // back handlers returns here.
        composable("today") {
            TodayScreen(
                onNavigateToSettings = { navController.navigate("settings") },
                onNavigateToPlanning = { navController.navigate("planning") }
            )
        }
        composable("settings") {
            SettingsScreen(
                onBackClick = { navController.popBackStack() },
                onDisconnect = onDisconnect
            )
        }
        composable("planning") {
            PlanningScreen(
                date = LocalDate.now(),
                onBackClick = { navController.popBackStack() }
            )
        }
        composable("special_events") {
            SpecialEventsScreen(
                onBackClick = { navController.popBackStack() }
            )
        }
    }
    
    // Navigate to the requested start destination, if any
    LaunchedEffect(startDestination) {
        // Because today is the graph's start, this push leaves today underneath, and back returns
        // there. The effect reruns only when the key changes or when MainNavigation enters
        // composition again, for example after onboarding is finished a second time.
        startDestination?.let { destination ->
            when (destination) {
                "special_events" -> navController.navigate("special_events")
                else -> { /* Use default start destination */ }
            }
        }
    }
}
