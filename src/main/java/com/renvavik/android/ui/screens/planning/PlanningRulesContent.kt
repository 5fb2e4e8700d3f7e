package com.renvavik.android.ui.screens.planning

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvavik.android.R

/**
 * One card per rule: how many it asks for, what is planned for it (each removable) and the
 * activities of its category that can still be added.
 */
internal fun PlanningRulesContent(
    uiState: State<PlanningUiState>,
    viewModel: PlanningViewModel,
): LazyListScope.() -> Unit = {
    items(items = uiState.value.planningRules, key = { it.id }) { rule ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(rule.name ?: rule.category?.name ?: "", style = MaterialTheme.typography.titleMedium)
                Text(
                    pluralStringResource(R.plurals.planning_required, rule.requiredCount, rule.requiredCount),
                    style = MaterialTheme.typography.bodySmall,
                )
                viewModel.getPlannedActivitiesForRule(rule).forEach { planned ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${planned.activityEmoji ?: ""} ${planned.activityName}".trim(), Modifier.weight(1f))
                        TextButton(onClick = RemovePlannedActivityAction(viewModel, planned.id)) {
                            Text(stringResource(R.string.planning_remove))
                        }
                    }
                }
                viewModel.getAvailableActivitiesForRule(rule).filterNot { viewModel.isActivityAlreadyPlanned(it) }.forEach { activity ->
                    TextButton(onClick = { viewModel.addPlannedActivity(activity, rule.timeBlock?.id) }) {
                        Text(stringResource(R.string.planning_add, "${activity.emoji ?: ""} ${activity.name}".trim()))
                    }
                }
            }
        }
    }
}
