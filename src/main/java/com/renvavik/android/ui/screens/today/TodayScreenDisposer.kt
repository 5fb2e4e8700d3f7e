/*
 * Disposal result for a disposable effect that detaches the lifecycle observer from its owner when
 * the effect is disposed.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class TodayScreenDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Removes the exact observer instance held here from the owner's lifecycle.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
