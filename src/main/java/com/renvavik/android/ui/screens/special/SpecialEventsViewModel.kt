/*
 * Gives the UI a read-only StateFlow of special events, which is filled once when the ViewModel is
 * built from whatever the repository has cached. Nothing in this class updates that state again.
 */
package com.renvavik.android.ui.screens.special

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel

import com.renvavik.android.widget.SpecialEventDataRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class SpecialEventsViewModel @Inject constructor(
    application: Application
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(SpecialEventsUiState())
    val uiState: StateFlow<SpecialEventsUiState> = _uiState.asStateFlow()

    private val widgetRepository = SpecialEventDataRepository.getInstance(application)

    init {
        // Runs during construction, so collectors see the cached events rather than the empty
        // default.
        loadFromCache()
    }

    private fun loadFromCache() {
        val state = widgetRepository.readCached()
        // If readCached returns null, the state falls back to an empty event list.
        _uiState.value = SpecialEventsUiState(
            events = state?.events ?: emptyList()
        )
    }
}
