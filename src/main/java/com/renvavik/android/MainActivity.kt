package com.renvavik.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.renvavik.android.ui.theme.RhythmTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt needs this annotation to inject into the activity and into anything it hosts.
 */
@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so content draws behind the system bars from the first frame.
        enableEdgeToEdge()
        
        // Check for navigation intent
        val navigateTo = intent?.getStringExtra("navigate_to")
        // Only "special_events" is passed through; any other or missing extra yields null, so
        // RhythmApp keeps its default start screen.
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
