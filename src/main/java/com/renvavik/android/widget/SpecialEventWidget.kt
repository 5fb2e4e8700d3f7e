/*
 * Renders the Special Events home-screen widget with Glance. The widget class binds the
 * DataStore-backed state definition, and provideGlance passes each instance's stored state to
 * SpecialEventWidgetContent. That composable draws either an empty placeholder or a titled column
 * of up to three event rows, each with an emoji, a name and a localized countdown. Every surface
 * uses the same launch action, so a tap anywhere opens MainActivity.
 */
package com.renvavik.android.widget

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.renvavik.android.R

/**
 * Special Events widget.
 */
class SpecialEventWidget : GlanceAppWidget() {
    /**
     * Pointing Glance at this definition makes currentState() return a SpecialEventWidgetState
     * read from this widget's own DataStore file.
     */
    override val stateDefinition: GlanceStateDefinition<*> = SpecialEventWidgetStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // Because the state is read inside provideContent, a change to the stored state for
            // this widget id recomposes the content with the new events.
            SpecialEventWidgetContent(currentState())
        }
    }
}

@Composable
internal fun SpecialEventWidgetContent(state: SpecialEventWidgetState) {
    val context = LocalContext.current
    val openApp = actionStartActivity(
        Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            // The explicit package and class name target MainActivity directly rather than
            // resolving a launcher activity.
            setClassName("com.renvavik.android", "com.renvavik.android.MainActivity")
            // A widget launches from outside any activity task, so NEW_TASK is required; CLEAR_TOP
            // brings an existing MainActivity forward and drops the activities above it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("navigate_to", "special_events")
        }
    )

    // With no events the placeholder is drawn, and the return keeps the column below from also
    // being emitted.
    if (state.events.isEmpty()) {
        EmptyState(context, openApp)
        return
    }

    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(SpecialWidgetColors.surface)
            .padding(16.dp)
            .clickable(openApp)
    ) {
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                context.getString(R.string.binnenkort_widget_title),
                modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    color = SpecialWidgetColors.primary
                )
            )
        }

        Spacer(modifier = GlanceModifier.height(12.dp))

        // At most three events are shown, in list order. With five events, indices 0 to 2 render
        // and the check below adds spacers after indices 0 and 1 only, so no gap follows the last
        // row; a single event gets no spacer.
        state.events.take(3).forEachIndexed { index, event ->
            EventRow(event, context)
            if (index < state.events.take(3).size - 1) {
                Spacer(modifier = GlanceModifier.height(8.dp))
            }
        }
    }
}

@Composable
private fun EmptyState(context: Context, onTap: Action) {
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(SpecialWidgetColors.surface)
            .padding(16.dp)
            .clickable(onTap),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                context.getString(R.string.binnenkort_widget_title),
                style = TextStyle(
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    color = SpecialWidgetColors.primary
                )
            )
            Spacer(modifier = GlanceModifier.height(8.dp))
            Text(
                context.getString(R.string.binnenkort_widget_empty),
                style = TextStyle(
                    fontSize = 13.sp,
                    color = SpecialWidgetColors.onSurfaceVariant
                )
            )
        }
    }
}

@Composable
private fun EventRow(event: SpecialEvent, context: Context) {
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .background(SpecialWidgetColors.eventContainer)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            event.emoji,
            modifier = GlanceModifier.width(32.dp),
            style = TextStyle(fontSize = 20.sp)
        )
        Spacer(modifier = GlanceModifier.width(8.dp))
        // defaultWeight gives the text column the width left after the fixed 32 dp emoji and 8 dp
        // gap.
        Column(modifier = GlanceModifier.defaultWeight()) {
            Text(
                event.name,
                style = TextStyle(
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    color = SpecialWidgetColors.onEventContainer
                )
            )
            Text(
                event.countdown().format(context),
                style = TextStyle(
                    fontSize = 12.sp,
                    color = SpecialWidgetColors.countdown
                )
            )
        }
    }
}

/**
 * Past, Today and Tomorrow map to fixed strings. The counted variants pass their number twice to
 * getQuantityString: once to pick the locale's plural form and once as the format argument, so 1
 * and 3 days get different wording.
 */
internal fun CountdownValue.format(context: Context): String = when (this) {
    is CountdownValue.Past -> context.getString(R.string.widget_countdown_past)
    is CountdownValue.Today -> context.getString(R.string.widget_countdown_today)
    is CountdownValue.Tomorrow -> context.getString(R.string.widget_countdown_tomorrow)
    is CountdownValue.Days -> context.resources.getQuantityString(R.plurals.widget_countdown_days, this.days, this.days)
    is CountdownValue.Weeks -> context.resources.getQuantityString(R.plurals.widget_countdown_weeks, this.weeks, this.weeks)
    is CountdownValue.Months -> context.resources.getQuantityString(R.plurals.widget_countdown_months, this.months, this.months)
}
