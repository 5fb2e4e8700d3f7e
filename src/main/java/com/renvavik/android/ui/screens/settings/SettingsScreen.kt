package com.renvavik.android.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.compose.runtime.State
import com.renvavik.android.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBackClick: () -> Unit,
    onDisconnect: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val showDisconnectDialog = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.settings_title)) }, navigationIcon = { NavigateBackButtonContent(onBackClick)() })
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = SettingsLazyListContent(uiState, viewModel, showDisconnectDialog),
        )
    }
    if (showDisconnectDialog.value) {
        AlertDialog(
            onDismissRequest = DismissDisconnectDialogAction(showDisconnectDialog),
            title = { Text(stringResource(R.string.settings_disconnect_title)) },
            text = { Text(stringResource(R.string.settings_disconnect_text)) },
            confirmButton = {
                TextButton(onClick = DisconnectConfirmAction(viewModel, onDisconnect, showDisconnectDialog)) {
                    Text(stringResource(R.string.settings_disconnect))
                }
            },
            dismissButton = {
                TextButton(onClick = DismissDisconnectDialogAction(showDisconnectDialog)) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
}

@Composable
internal fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
internal fun SettingRow(label: String, value: String, valueColor: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Text(value, color = valueColor)
    }
}

@Composable
internal fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** Developer tools: the backend URL and token, test the connection, clear the cached schedule, and the result of either. */
@Composable
internal fun SettingsDataSection(uiState: State<SettingsUiState>, viewModel: SettingsViewModel) {
    SettingsSection(stringResource(R.string.settings_section_data)) {
        OutlinedTextField(uiState.value.backendUrl, viewModel::updateBackendUrl, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.settings_backend_url)) })
        OutlinedTextField(uiState.value.backendToken, viewModel::updateBackendToken, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.settings_backend_token)) })
        OutlinedButton(onClick = viewModel::testConnection, enabled = !uiState.value.isTestingConnection, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.settings_test_connection))
        }
        OutlinedButton(onClick = viewModel::clearCache, enabled = !uiState.value.isClearingCache, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.settings_clear_cache))
        }
        uiState.value.testResult?.let { result ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(result, Modifier.weight(1f))
                TextButton(onClick = ClearTestResultAction(viewModel)) { Text(stringResource(R.string.common_dismiss)) }
            }
        }
    }
}
