/*
 * Handles widget lifecycle broadcasts. Each update or first placement reloads data through the
 * shared repository and then redraws every widget instance. Enabling and disabling the widget
 * schedule and cancel WidgetUpdateWorker.
 */
package com.renvavik.android.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.util.Log
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RhythmWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = RhythmWidget()

    /**
     * SupervisorJob stops one failed refresh from cancelling the scope, so later refreshes can
     * still launch; the work runs on the IO dispatcher, not on the broadcast's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        refreshWidget(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        WidgetUpdateWorker.schedule(context)
        refreshWidget(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        WidgetUpdateWorker.cancel(context)
    }

    private fun refreshWidget(context: Context) {
        scope.launch {
            try {
                val repository = WidgetDataRepositoryHolder.getInstance(context)
                // updateAll runs only after refresh() returns without throwing; a failure in
                // either step is logged and the widget keeps its last drawn content.
                repository.refresh()
                glanceAppWidget.updateAll(context)
            } catch (e: Exception) {
                Log.e("RhythmWidget", "refresh() failed: ${e.message}", e)
            }
        }
    }
}
