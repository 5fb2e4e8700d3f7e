package com.renvavik.android.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.state.GlanceStateDefinition

/**
 * Special Events widget.
 */
class SpecialEventWidget : GlanceAppWidget() {
    /**
     * Each widget instance reads its state through this definition, so instances keep separate
     * files keyed by Glance's file key.
     */
    override val stateDefinition: GlanceStateDefinition<*> = SpecialEventWidgetStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            SpecialEventWidgetContent()
        }
    }
}
