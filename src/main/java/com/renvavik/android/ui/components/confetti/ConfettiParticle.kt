/*
 * Immutable launch parameters for one confetti piece, fixed at creation; the drawing code derives
 * each frame's position, spin and squash from them.
 */
package com.renvavik.android.ui.components.confetti

import androidx.compose.ui.graphics.Color

internal data class ConfettiParticle(
    val color: Color,
    val startX: Float,
    val startY: Float,
    val velocityX: Float,
    val velocityY: Float,
    val width: Float,
    val height: Float,
    val mass: Float,
    val damping: Float,
    val rotationSpeed2D: Float,
    val rotationSpeed3D: Float,
    val initialRotation: Float,
)
