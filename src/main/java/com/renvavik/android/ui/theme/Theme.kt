package com.renvavik.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's light scheme, in the palette the widgets use. */
private val RhythmColors = lightColorScheme(
    primary = Color(0xFF6750A4),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFE9DDFF),
    onPrimaryContainer = Color(0xFF22005D),
    secondaryContainer = Color(0xFFE8DEF8),
    onSecondaryContainer = Color(0xFF1E192B),
    surface = Color(0xFFFFFBFF),
    surfaceVariant = Color(0xFFE7E0EB),
    onSurface = Color(0xFF1C1B1E),
    onSurfaceVariant = Color(0xFF49454E),
)

/**
 * Every screen gets this fixed light scheme, whatever the system's dark setting, because no dark
 * scheme is chosen here.
 */
@Composable
fun RhythmTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = RhythmColors, content = content)
}
