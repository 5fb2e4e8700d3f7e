package com.renvavik.android.widget

import androidx.compose.ui.graphics.Color
import androidx.glance.unit.ColorProvider

/**
 * Colour palette for the special-events widget.
 * Provides fixed, orange-based colours.
 */
internal object SpecialWidgetColors {
    /**
     * Fixed ARGB values that do not follow the system theme or dark mode.
     */
    val primary = ColorProvider(Color(0xFFE65100))        // deep orange
    val eventContainer = ColorProvider(Color(0xFFFFF3E0)) // cream background
    val onEventContainer = ColorProvider(Color(0xFF1A1A1A))
    val countdown = ColorProvider(Color(0xFF666666))
    val surface = ColorProvider(Color(0xFFFFFBFF))
    val onSurfaceVariant = ColorProvider(Color(0xFF49454E))
}
