/*
 * Draws a one-shot confetti burst from a single 0-to-1 progress value instead of stored per-frame
 * state. When visible, 180 particles with random direction, speed, size, mass, drag and spin are
 * built once around the origin. A launched effect then runs progress linearly over 2800 ms and
 * calls onAnimationFinished. Every frame computes each particle's position, rotation, squash and
 * fade directly from progress, so nothing is carried between frames.
 */
package com.renvavik.android.ui.components.confetti

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

private val CONFETTI_COLORS = listOf(
    Color(0xFFFCE18A),
    Color(0xFFFF726D),
    Color(0xFFF4306D),
    Color(0xFFB48DEF),
    Color(0xFF89CFF0),
    Color(0xFF98FB98),
)

/**
 * Turns normalized progress into a frame count for the drag exponent: at progress 1 with damping
 * 0.96, the factor is 0.96^60, about 0.086.
 */
private const val VIRTUAL_FPS = 60

@Composable
fun LocalKonfetti(
    visible: Boolean,
    onAnimationFinished: () -> Unit,
    modifier: Modifier = Modifier,
    origin: Offset? = null
) {
    // Created before the early return so the same Animatable persists while the burst is hidden.
    val progress = remember { Animatable(0f) }

    if (!visible) return

    // A new origin regenerates all particles; a missing origin places them all at 0,0.
    val particles = remember(visible, origin) {
        val random = Random.Default
        List(180) {
            val angle = random.nextFloat() * 2 * PI.toFloat()
            val speed = random.nextFloat() * 1200f + 800f

            val vx = cos(angle) * speed
            // Subtracting 400 biases the burst upward, since canvas y grows downward.
            val vy = sin(angle) * speed - 400f

            val width = random.nextFloat() * 10f + 8f
            val aspect = random.nextFloat() * 0.4f + 0.4f

            ConfettiParticle(
                color = CONFETTI_COLORS.random(random),
                startX = origin?.x ?: 0f,
                startY = origin?.y ?: 0f,
                velocityX = vx,
                velocityY = vy,
                width = width,
                height = width * aspect, // Random height (40% - 80% of the width)
                mass = random.nextFloat() * 0.5f + 0.8f,
                damping = random.nextFloat() * 0.02f + 0.96f,
                rotationSpeed2D = (random.nextFloat() - 0.5f) * 2 * 360f,
                rotationSpeed3D = random.nextFloat() * 3f + 1f,
                initialRotation = random.nextFloat() * 360f,
            )
        }
    }

    LaunchedEffect(visible) {
        // Resets progress, because a previous run leaves it at 1.
        progress.snapTo(0f)

        // Sets how long the "progress" takes to run from 0.0 to 1.0
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 2800, // Total length of the animation in ms
                easing = LinearEasing
            )
        )
        // Runs only if the animation completes; cancelling the effect cancels animateTo before
        // this line.
        onAnimationFinished()
    }

    Canvas(modifier = modifier) {
        val currentProgress = progress.value

        particles.forEach { particle ->
            // --- Motion physics ---
            // Air drag depends on time
            val frictionDrag = particle.damping.pow(currentProgress * VIRTUAL_FPS)

            // Gravity depends on the square of time
            val simulatedGravity = 1800f  // effective gravity
            // Example: mass 0.8 at progress 1 gives 1800 / 0.8 / 2 = 1125 px of drop.
            val gravityDrop = (simulatedGravity / particle.mass) * (currentProgress * currentProgress) / 2f // s = (g*t^2)/2

            // Resulting coordinates
            val posX = particle.startX + particle.velocityX * currentProgress * frictionDrag
            // Example: vx 1000 and damping 0.96 at progress 0.5 give 1000 × 0.5 × 0.96^30 ≈ 1000 ×
            // 0.5 × 0.294 ≈ 147 px.
            val posY = particle.startY + particle.velocityY * currentProgress * frictionDrag + gravityDrop

            // Skip the particle once it has left the screen
            if (posY > size.height + 50f || posY < -50f || posX < -50f || posX > size.width + 50f) return@forEach

            // Rotation depends on time
            val rotation2D = particle.initialRotation + particle.rotationSpeed2D * currentProgress

            val rotationRadians3D = (particle.rotationSpeed3D * currentProgress * 2 * PI).toFloat()
            // Maps the flip angle into a width factor between 0.3 and 1, imitating a piece turning
            // in 3D.
            val scaleX = abs(cos(rotationRadians3D)) * 0.7f + 0.3f

            // Fades out smoothly over the last quarter
            val alpha = if (currentProgress > 0.75f) 1f - (currentProgress - 0.75f) / 0.25f else 1f

            // The order matters: move to the particle, rotate around it, then squash along the
            // rotated x axis.
            withTransform({
                translate(left = posX, top = posY)
                rotate(degrees = rotation2D, pivot = Offset.Zero)
                scale(scaleX = scaleX, scaleY = 1f, pivot = Offset.Zero)
            }) {
                // The top-left corner is offset by half the size, centring the rectangle on the
                // transformed origin so rotation and scaling pivot on its centre.
                drawRect(
                    color = particle.color.copy(alpha = alpha),
                    topLeft = Offset(-particle.width / 2, -particle.height / 2),
                    size = Size(particle.width, particle.height)
                )
            }
        }
    }
}
