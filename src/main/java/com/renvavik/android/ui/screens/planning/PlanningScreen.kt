package com.renvavik.android.ui.screens.planning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.renvavik.android.R
import com.renvavik.android.ui.screens.settings.NavigateBackButtonContent
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlanningScreen(
    date: LocalDate,
    onBackClick: () -> Unit,
    viewModel: PlanningViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    LaunchedEffect(date) {
        if (date != uiState.value.selectedDate) viewModel.selectDate(date)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { PlanningTitle(uiState.value.selectedDate) },
                navigationIcon = { NavigateBackButtonContent(onBackClick)() },
                actions = {
                    IconButton(onClick = ReloadPlanningData(viewModel)) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.planning_reload))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (uiState.value.isLoading) LinearProgressIndicator(Modifier.padding(horizontal = 16.dp))
            uiState.value.error?.let { error ->
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                    TextButton(onClick = viewModel::clearError) { Text(stringResource(R.string.common_dismiss)) }
                }
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = PlanningRulesContent(uiState, viewModel),
            )
        }
    }
}
