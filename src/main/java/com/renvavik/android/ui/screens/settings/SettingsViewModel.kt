/*
 * Holds the state of the settings screen, reading stored preferences once into a single immutable
 * state object when created, then keeping that object in step as settings change. Each action
 * launches in viewModelScope and writes through PreferencesManager or calls a repository or DAO.
 * It then replaces the state with a modified copy, so the screen only needs to observe one
 * StateFlow. isBackendConfigured is recomputed whenever the URL or token changes. testResult also
 * serves as the status message for cache clearing and resets, and clearTestResult empties it.
 */
package com.renvavik.android.ui.screens.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.local.RhythmDatabase
import com.renvavik.android.data.repository.AuthRepository
import com.renvavik.android.data.repository.Result
import com.renvavik.android.data.repository.WeekPlanningRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * ViewModel for Settings screen.
 * Manages app configuration, backend connection, and app settings.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesManager: PreferencesManager,
    private val authRepository: AuthRepository,
    private val weekPlanningRepository: WeekPlanningRepository,
    private val database: RhythmDatabase
) : ViewModel() {

    /**
     * Only this class writes the mutable flow, and every update replaces the whole value with a
     * copy; uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        loadSettings()
    }

    /**
     * Load all settings from PreferencesManager
     */
    private fun loadSettings() {
        viewModelScope.launch {
            // first() takes each stored value once instead of collecting, so later changes to
            // these preferences are not seen until loadSettings runs again; a missing URL or token
            // becomes an empty string so the isNotEmpty checks below work.
            val backendUrl = preferencesManager.backendUrl.first() ?: ""
            val backendToken = preferencesManager.authToken.first() ?: ""
            val deviceName = preferencesManager.deviceName.first() ?: "Android Device"
            val notificationsEnabled = preferencesManager.notificationsEnabled.first()
            val hapticEnabled = preferencesManager.hapticFeedbackEnabled.first()
            val debugMode = preferencesManager.isDebugMode.first()

            // Copying the current value keeps fields this method does not set, such as testResult;
            // the backend counts as configured only when both strings are non-empty, e.g. URL "x"
            // with token "" gives false.
            _uiState.value = _uiState.value.copy(
                notificationsEnabled = notificationsEnabled,
                hapticFeedbackEnabled = hapticEnabled,
                isDebugMode = debugMode,
                backendUrl = backendUrl,
                backendToken = backendToken,
                deviceName = deviceName,
                appVersion = getAppVersion(),
                buildNumber = getBuildNumber(),
                isBackendConfigured = backendUrl.isNotEmpty() && backendToken.isNotEmpty()
            )
        }
    }

    /**
     * Toggle notifications
     */
    fun toggleNotifications(enabled: Boolean) {
        viewModelScope.launch {
            preferencesManager.setNotificationsEnabled(enabled)
            // State is updated only after the preference write returns, so a write that throws
            // leaves the screen showing the old value.
            _uiState.value = _uiState.value.copy(notificationsEnabled = enabled)
        }
    }

    /**
     * Toggle haptic feedback
     */
    fun toggleHapticFeedback(enabled: Boolean) {
        viewModelScope.launch {
            preferencesManager.setHapticFeedbackEnabled(enabled)
            _uiState.value = _uiState.value.copy(hapticFeedbackEnabled = enabled)
        }
    }

    /**
     * Toggle debug mode
     */
    fun toggleDebugMode(enabled: Boolean) {
        viewModelScope.launch {
            preferencesManager.setDebugMode(enabled)
            _uiState.value = _uiState.value.copy(isDebugMode = enabled)
        }
    }

    /**
     * Update backend URL
     */
    fun updateBackendUrl(url: String) {
        viewModelScope.launch {
            preferencesManager.setBackendUrl(url)
            // Reads the token already held in state rather than the stored one; setting the URL to
            // "" makes the flag false even if a token exists.
            _uiState.value = _uiState.value.copy(
                backendUrl = url,
                isBackendConfigured = url.isNotEmpty() && _uiState.value.backendToken.isNotEmpty()
            )
        }
    }

    /**
     * Update backend token
     */
    fun updateBackendToken(token: String) {
        viewModelScope.launch {
            preferencesManager.setAuthToken(token)
            // Mirrors updateBackendUrl, pairing the new token with the URL currently in state.
            _uiState.value = _uiState.value.copy(
                backendToken = token,
                isBackendConfigured = _uiState.value.backendUrl.isNotEmpty() && token.isNotEmpty()
            )
        }
    }

    /**
     * Test connection to backend
     */
    fun testConnection() {
        viewModelScope.launch {
            // Sets the busy flag and drops any earlier message before the network call.
            _uiState.value = _uiState.value.copy(isTestingConnection = true, testResult = null)

            // Uses a week-planning fetch as the connection test; a success with 5 time blocks
            // shows "Success! Fetched 5 time blocks".
            when (val result = weekPlanningRepository.fetchWeekPlanning()) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isTestingConnection = false,
                        testResult = "Success! Fetched ${result.data.timeBlocks.size} time blocks"
                    )
                }
                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isTestingConnection = false,
                        testResult = "Error: ${result.message}"
                    )
                }
            }
        }
    }

    /**
     * Clear local cache (Room database)
    **/
    fun clearCache() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isClearingCache = true)
            
            // Any exception from deleteAll is caught, so isClearingCache is reset on both paths
            // and the reason lands in testResult.
            try {
                // Clear Room database
                database.timeBlockDao().deleteAll()
                
                _uiState.value = _uiState.value.copy(
                    isClearingCache = false,
                    testResult = "Cache cleared successfully"
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isClearingCache = false,
                    testResult = "Failed to clear cache: ${e.message}"
                )
            }
        }
    }

    /**
     * Reset all settings to defaults
     */
    fun resetAllSettings() {
        viewModelScope.launch {
            preferencesManager.setNotificationsEnabled(true)
            preferencesManager.setHapticFeedbackEnabled(true)
            preferencesManager.setDebugMode(false)
            // loadSettings starts its own coroutine and this one does not wait for it; the reload
            // copies only settings fields, so the message set next is kept, and URL, token and
            // device name are re-read, not reset.
            loadSettings()
            _uiState.value = _uiState.value.copy(
                testResult = "All settings reset to defaults"
            )
        }
    }

    /**
     * Disconnect from backend and logout
     */
    fun disconnect(onComplete: () -> Unit) {
        viewModelScope.launch {
            // onComplete runs only after logout returns, and is skipped if the scope is cancelled
            // first.
            authRepository.logout()
            onComplete()
        }
    }

    /**
     * Clear test result message
     */
    fun clearTestResult() {
        // Runs synchronously since it only touches in-memory state.
        _uiState.value = _uiState.value.copy(testResult = null)
    }

    /**
     * Get app version from package manager
     */
    private fun getAppVersion(): String {
        return try {
            // Any failure, including a null versionName, yields "Unknown".
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * Get build number
     */
    private fun getBuildNumber(): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Falls back to "Unknown" the same way if the lookup throws.
            packageInfo.versionCode.toString()
        } catch (e: Exception) {
            "Unknown"
        }
    }
}
