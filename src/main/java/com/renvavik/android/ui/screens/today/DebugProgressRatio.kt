/*
 * Yields completed divided by total on each call, e.g. 3 of 4 gives 0.75, and 0 when total is 0 or
 * less.
 */
package com.renvavik.android.ui.screens.today

internal class DebugProgressRatio(
    private val total: Int,
    private val completed: Int,
) : () -> Float {
    override fun invoke(): Float = if (total > 0) completed.toFloat() / total else 0f
}
