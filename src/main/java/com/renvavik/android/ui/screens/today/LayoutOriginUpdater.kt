/*
 * Layout callback that stores where a laid-out element sits in the root, which TaskToggleAction
 * subtracts from tap positions.
 */
package com.renvavik.android.ui.screens.today

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class LayoutOriginUpdater(
    private val contentOriginInRoot: MutableState<Offset>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Each call replaces the stored origin, so later toggles use the latest reported position.
        contentOriginInRoot.value = coordinates.positionInRoot()
    }
}
