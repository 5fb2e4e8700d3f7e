/*
 * Links the Special Events widget to system widget broadcasts. Each update broadcast and the first
 * placement start a background refresh of the event repository, followed by a redraw of every
 * widget instance. The periodic worker is scheduled when the first instance is added and cancelled
 * when the last one is removed.
 */
package com.renvavik.android.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receiver for the Special Events widget.
 * Handles widget lifecycle events and schedules background updates.
 */
class SpecialEventWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = SpecialEventWidget()

    /**
     * SupervisorJob stops one failed refresh from cancelling the scope, so later refreshes can
     * still launch on the IO dispatcher.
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

        // Schedule background updates
        SpecialEventWidgetUpdateWorker.schedule(context)

        // Initial update
        refreshWidget(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        SpecialEventWidgetUpdateWorker.cancel(context)
    }

    private fun refreshWidget(context: Context) {
        scope.launch {
            try {
                // Refresh data
                val repository = SpecialEventDataRepository.getInstance(context)
                repository.refresh()

                // Update all widget instances
                glanceAppWidget.updateAll(context)
            } catch (e: Exception) {
                // Will retry on next scheduled update
            }
        }
    }
}
