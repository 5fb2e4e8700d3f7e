package com.renvavik.android.ui.screens.special

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.renvavik.android.R
import com.renvavik.android.ui.screens.settings.NavigateBackButtonContent
import com.renvavik.android.widget.format

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpecialEventsScreen(
    onBackClick: () -> Unit,
    viewModel: SpecialEventsViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.binnenkort_widget_title)) }, navigationIcon = { NavigateBackButtonContent(onBackClick)() })
        },
    ) { padding ->
        if (uiState.value.events.isEmpty()) {
            Text(stringResource(R.string.binnenkort_widget_empty), modifier = Modifier.padding(padding).padding(16.dp))
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(uiState.value.events, key = { it.id }) { event ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("${event.emoji} ${event.name}", style = MaterialTheme.typography.titleMedium)
                        Text(event.countdown().format(context))
                        if (event.persons.isNotEmpty()) {
                            Text(event.persons.joinToString { "${it.emoji} ${it.name}" }, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
