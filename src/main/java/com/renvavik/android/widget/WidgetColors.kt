/*
 * Fixed palette of ten Glance colour providers, held in one shared object so every caller reads
 * the same instances. Each provider wraps a single constant Color, so the colours stay the same
 * whatever the system theme.
 */
package com.renvavik.android.widget

import androidx.compose.ui.graphics.Color
import androidx.glance.unit.ColorProvider

/** The full set of colour providers for the widget. */
internal object WidgetColors {
    /**
     * Every value starts with the alpha byte FF, so all ten colours are fully opaque.
     */
    val primary: ColorProvider                  = ColorProvider(Color(0xFF6750A4))
    val onPrimary: ColorProvider                = ColorProvider(Color(0xFFFFFFFF))
    val primaryContainer: ColorProvider         = ColorProvider(Color(0xFFE9DDFF))
    val onPrimaryContainer: ColorProvider       = ColorProvider(Color(0xFF22005D))
    val secondaryContainer: ColorProvider       = ColorProvider(Color(0xFFE8DEF8))
    val onSecondaryContainer: ColorProvider     = ColorProvider(Color(0xFF1E192B))
    val surface: ColorProvider                  = ColorProvider(Color(0xFFFFFBFF))
    val surfaceVariant: ColorProvider           = ColorProvider(Color(0xFFE7E0EB))
    val onSurface: ColorProvider                = ColorProvider(Color(0xFF1C1B1E))
    val onSurfaceVariant: ColorProvider         = ColorProvider(Color(0xFF49454E))
}
