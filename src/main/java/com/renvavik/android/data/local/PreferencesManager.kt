/*
 * Persists app settings in a Preferences DataStore and exposes each one as a Flow that emits again
 * whenever the stored preferences change. Readers collect the flows, and writers call the suspend
 * setters, each of which runs one edit transaction on its key. Unset keys map to defaults inside
 * the flows, so removing keys returns settings to those defaults. The auth token and the backend
 * token share one key, and the app mode is stored as a lowercase string that the appMode flow
 * parses back.
 */
package com.renvavik.android.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.renvavik.android.domain.model.AppMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * One store per process: every PreferencesManager, wherever it is built, reads and writes this file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "rhythm_preferences")

class PreferencesManager(private val context: Context) {

    companion object {
        private val BACKEND_URL = stringPreferencesKey("backend_url")
        private val BACKEND_TOKEN = stringPreferencesKey("backend_token")
        private val DEVICE_NAME = stringPreferencesKey("device_name")
        private val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
        private val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        private val HAPTIC_FEEDBACK_ENABLED = booleanPreferencesKey("haptic_feedback_enabled")
        private val DEBUG_MODE = booleanPreferencesKey("debug_mode")
        private val APP_MODE = stringPreferencesKey("app_mode")
    }

    val backendUrl: Flow<String?> = context.dataStore.data.map { it[BACKEND_URL] }
    val backendToken: Flow<String?> = context.dataStore.data.map { it[BACKEND_TOKEN] }
    // Same key as backendToken, so the two names always emit identical values.
    val authToken: Flow<String?> = backendToken
    val deviceName: Flow<String?> = context.dataStore.data.map { it[DEVICE_NAME] }
    val isOnboardingCompleted: Flow<Boolean> = context.dataStore.data.map { it[ONBOARDING_COMPLETED] ?: false }

    // Defaults to true when the key has never been written or has been cleared.
    val notificationsEnabled: Flow<Boolean> = context.dataStore.data.map { it[NOTIFICATIONS_ENABLED] ?: true }
    val hapticFeedbackEnabled: Flow<Boolean> = context.dataStore.data.map { it[HAPTIC_FEEDBACK_ENABLED] ?: true }
    val isDebugMode: Flow<Boolean> = context.dataStore.data.map { it[DEBUG_MODE] ?: false }
    val appMode: Flow<AppMode> = context.dataStore.data.map {
        // Any stored value other than "caregiver", including a missing key, yields RECIPIENT.
        if (it[APP_MODE] == "caregiver") AppMode.CAREGIVER else AppMode.RECIPIENT
    }

    // Both values must be non-blank; a URL with a token of "  " emits false.
    val isBackendConfigured: Flow<Boolean> = context.dataStore.data.map {
        !it[BACKEND_URL].isNullOrBlank() && !it[BACKEND_TOKEN].isNullOrBlank()
    }

    suspend fun setBackendUrl(url: String) {
        context.dataStore.edit { it[BACKEND_URL] = url }
    }

    suspend fun setBackendToken(token: String) {
        context.dataStore.edit { it[BACKEND_TOKEN] = token }
    }

    // Writes the same key as setBackendToken.
    suspend fun setAuthToken(token: String) = setBackendToken(token)

    suspend fun setDeviceName(name: String) {
        context.dataStore.edit { it[DEVICE_NAME] = name }
    }

    suspend fun setAppMode(mode: AppMode) {
        // Lowercasing matters because the appMode flow compares against "caregiver": CAREGIVER is
        // stored as "caregiver" and reads back as CAREGIVER.
        context.dataStore.edit { it[APP_MODE] = mode.name.lowercase() }
    }

    suspend fun setOnboardingCompleted(completed: Boolean) {
        context.dataStore.edit { it[ONBOARDING_COMPLETED] = completed }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[NOTIFICATIONS_ENABLED] = enabled }
    }

    suspend fun setHapticFeedbackEnabled(enabled: Boolean) {
        context.dataStore.edit { it[HAPTIC_FEEDBACK_ENABLED] = enabled }
    }

    suspend fun setDebugMode(enabled: Boolean) {
        context.dataStore.edit { it[DEBUG_MODE] = enabled }
    }

    suspend fun clearBackendConfig() {
        // Both removals happen in one edit, so isBackendConfigured drops to false in a single
        // emission.
        context.dataStore.edit {
            it.remove(BACKEND_URL)
            it.remove(BACKEND_TOKEN)
        }
    }

    suspend fun clearAll() {
        context.dataStore.edit {
            // Removes every key, so onboarding reads false again, the mode reads RECIPIENT, and
            // notifications and haptics read true.
            it.clear()
        }
    }
}
