package com.renvavik.android.ui.screens.onboarding

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.activity.compose.rememberLauncherForActivityResult
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.renvavik.android.R
import com.renvavik.android.domain.model.AppMode
import java.util.UUID
import org.json.JSONObject

/** What a setup QR code carries: the backend's address, a token and the mode of this device. */
data class ScannedCode(val url: String, val token: String, val mode: AppMode)

/** The QR code's text is JSON: {"url": "...", "token": "...", "mode": "recipient" | "caregiver"}; null if it isn't. */
fun parseScannedCode(text: String): ScannedCode? = runCatching {
    val json = JSONObject(text)
    val mode = when (json.getString("mode")) {
        "recipient" -> AppMode.RECIPIENT
        "caregiver" -> AppMode.CAREGIVER
        else -> return null
    }
    ScannedCode(json.getString("url"), json.getString("token"), mode).takeIf { it.url.isNotBlank() && it.token.isNotBlank() }
}.getOrNull()

@Composable
fun OnboardingScreen(
    onOnboardingComplete: () -> Unit,
    // A fresh view model each time onboarding shows, so one after a disconnect doesn't start complete.
    viewModel: OnboardingViewModel = hiltViewModel(key = rememberSaveable { UUID.randomUUID().toString() }),
) {
    val uiState = viewModel.uiState.collectAsState()
    val currentStep = remember { mutableStateOf<OnboardingStep>(OnboardingStep.Welcome) }
    val showQRScanner = remember { mutableStateOf(false) }
    val unreadableCode = remember { mutableStateOf(false) }
    val onScanned = OnboardingQrScanHandler(viewModel, Build.MODEL)
    // The camera app (zxing's capture activity) scans the code and hands its text back.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val text = result.contents ?: return@rememberLauncherForActivityResult
        val code = parseScannedCode(text)
        unreadableCode.value = code == null
        code?.let { onScanned(it.url, it.token, it.mode) }
    }
    LaunchedEffect(showQRScanner.value) {
        if (showQRScanner.value) {
            showQRScanner.value = false
            unreadableCode.value = false
            scanner.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setBeepEnabled(false))
        }
    }
    LaunchedEffect(uiState.value.registrationComplete) {
        if (uiState.value.registrationComplete) SelectCompleteStep(currentStep)()
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        when (currentStep.value) {
            OnboardingStep.Welcome -> {
                Text(stringResource(R.string.onboarding_welcome_title), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(R.string.onboarding_welcome_text), textAlign = TextAlign.Center)
                Button(onClick = SelectQrScanStep(currentStep)) { Text(stringResource(R.string.onboarding_start)) }
            }
            OnboardingStep.QRScan -> {
                Text(stringResource(R.string.onboarding_scan_title), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(R.string.onboarding_scan_text), textAlign = TextAlign.Center)
                val error = uiState.value.connectionError
                    ?: if (unreadableCode.value) stringResource(R.string.onboarding_unreadable_code) else null
                when {
                    uiState.value.isConnecting -> CircularProgressIndicator()
                    error != null -> {
                        Text(error, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                        Button(onClick = ClearErrorAndShowQrScannerAction(viewModel, showQRScanner)) {
                            Text(stringResource(R.string.onboarding_scan_again))
                        }
                    }
                    else -> Button(onClick = ShowQrScannerAction(showQRScanner)) { Text(stringResource(R.string.onboarding_scan)) }
                }
                TextButton(onClick = SelectWelcomeStep(currentStep)) { Text(stringResource(R.string.common_back)) }
            }
            OnboardingStep.Complete -> {
                Text(stringResource(R.string.onboarding_complete_title), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(R.string.onboarding_complete_text), textAlign = TextAlign.Center)
                Button(onClick = onOnboardingComplete) { Text(stringResource(R.string.onboarding_finish)) }
            }
        }
    }
}
