/*
 * Keeps onboarding state in one state flow and turns a scanned QR result into a backend
 * connection. A scan stores the URL and token and clears any old error. It then starts, by mode,
 * either device registration or a caregiver connection in a coroutine. Both paths raise
 * isConnecting during the repository call, then either mark registration complete or store the
 * error message.
 */
package com.renvavik.android.ui.screens.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvavik.android.data.repository.AuthRepository
import com.renvavik.android.data.repository.Result
import com.renvavik.android.domain.model.AppMode

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Private mutable source behind the read-only uiState, so only this class can change the
     * state.
     */
    private val _uiState = MutableStateFlow(OnboardingUiState())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    /**
     * The URL and token are stored before this returns, while the repository call runs later in a
     * launched coroutine.
     */
    fun onQRCodeScanned(
        backendUrl: String,
        token: String,
        deviceName: String,
        mode: AppMode
    ) {
        // Update state based on scan result
        _uiState.value = _uiState.value.copy(
            backendUrl = backendUrl,
            token = token,
            connectionError = null
        )

        // Automatically register device with backend based on mode
        when (mode) {
            AppMode.RECIPIENT -> {
                registerDevice(backendUrl, token, deviceName)
            }
            AppMode.CAREGIVER -> {
                connectAsCaregiver(backendUrl, token)
            }
        }
    }

    /**
     * Caregiver path, which, unlike registerDevice, sends no device name.
     */
    private fun connectAsCaregiver(backendUrl: String, connectToken: String) {
        viewModelScope.launch {
            // Set first inside the coroutine, so the screen can show progress and hide an earlier
            // error while the call is pending.
            _uiState.value = _uiState.value.copy(isConnecting = true, connectionError = null)

            when (val result = authRepository.connectAsCaregiver(backendUrl, connectToken)) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isConnecting = false,
                        connectionError = null,
                        registrationComplete = true
                    )
                }

                is Result.Error -> {
                    // Leaves registrationComplete unchanged and stores the repository's message
                    // for display.
                    _uiState.value = _uiState.value.copy(
                        isConnecting = false,
                        connectionError = result.message
                    )
                }
            }
        }
    }

    /**
     * Recipient path with the same sequence as the caregiver one: isConnecting goes true, then
     * false, with registrationComplete true or an error message.
     */
    private fun registerDevice(backendUrl: String, token: String, deviceName: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isConnecting = true, connectionError = null)

            when (val result = authRepository.registerDevice(backendUrl, token, deviceName)) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isConnecting = false,
                        connectionError = null,
                        registrationComplete = true
                    )
                }

                is Result.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isConnecting = false,
                        connectionError = result.message
                    )
                }
            }
        }
    }

    /**
     * Resets only the error and leaves the URL, token and completion flag as they are.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(connectionError = null)
    }
}
