package com.renvavik.android.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.state.GlanceStateDefinition

class RhythmWidget : GlanceAppWidget() {
    /**
     * Ties the widget's per-instance state to the DataStore-backed definition instead of Glance's
     * default preferences store.
     */
    override val stateDefinition: GlanceStateDefinition<*> = RhythmWidgetStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The content lambda is empty, so no composable is emitted for this widget.
        provideContent {
        }
    }
}
