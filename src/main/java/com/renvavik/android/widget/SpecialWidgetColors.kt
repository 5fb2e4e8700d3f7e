package com.renvavik.android.widget

import androidx.compose.ui.graphics.Color
import androidx.glance.unit.ColorProvider

/**
 * 特別イベントウィジェット用のカラーパレット。
 * オレンジベースの固定色を提供。
 */
internal object SpecialWidgetColors {
    /**
     * Fixed ARGB values that do not follow the system theme or dark mode.
     */
    val primary = ColorProvider(Color(0xFFE65100))        // 深いオレンジ
    val eventContainer = ColorProvider(Color(0xFFFFF3E0)) // クリーム背景
    val onEventContainer = ColorProvider(Color(0xFF1A1A1A))
    val countdown = ColorProvider(Color(0xFF666666))
    val surface = ColorProvider(Color(0xFFFFFBFF))
    val onSurfaceVariant = ColorProvider(Color(0xFF49454E))
}
