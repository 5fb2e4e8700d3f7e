/*
 * Returns a callback that sets the shared confetti flag to false.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.runtime.MutableState

internal fun HideConfettiAction(showConfetti: MutableState<Boolean>): () -> Unit = { showConfetti.value = false }
