/*
 * Draws a splash screen with a top-to-bottom background gradient, three faint radial-gradient
 * orbs, two thin rings spinning in opposite directions at different speeds, and a centered title
 * and tagline that fade and grow into place once. One infinite transition drives both ring angles,
 * and two Animatable values drive the one-time entrance; the two sets run independently. Children
 * of the outer Box are layered in declaration order, so the orbs sit under the rings and the text
 * is drawn last, on top. The screen takes no parameters and returns no events.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnonia.ai.ui.theme.Blue500
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Gray400
import com.ixnonia.ai.ui.theme.Purple500
import com.ixnonia.ai.ui.theme.Purple600

@Composable
fun SplashScreen() {
    // A single transition hosts both looping ring angles, so both share its lifecycle and stop
    // when the composable leaves composition.
    val infiniteTransition = rememberInfiniteTransition(label = "splash")
    // remember keeps both Animatables across recompositions; without it each recomposition would
    // recreate them at 0 and 0.8 and restart the entrance from scratch.
    val entranceAlpha = remember { Animatable(0f) }
    val entranceScale = remember { Animatable(0.8f) }

    // Keyed on Unit, each effect runs once on first composition. They are kept as two effects
    // because animateTo suspends until it finishes, so one coroutine would run fade and scale one
    // after the other (1600 ms) instead of side by side (800 ms).
    LaunchedEffect(Unit) {
        entranceAlpha.animateTo(1f, tween(800))
    }
    LaunchedEffect(Unit) {
        entranceScale.animateTo(1f, tween(800))
    }

    // Goes from 0 to 360 degrees clockwise every 8000 ms and restarts at 0, which matches 360, so
    // the loop has no visible jump. The default tween easing makes each turn speed up and slow
    // down rather than spin at a constant rate.
    val outerRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(8000),
            repeatMode = RepeatMode.Restart
        ),
        label = "outer"
    )

    // Counts down from 360 to 0 every 5000 ms, so this ring turns the opposite way and faster than
    // the outer one.
    val innerRotation by infiniteTransition.animateFloat(
        initialValue = 360f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(5000),
            repeatMode = RepeatMode.Restart
        ),
        label = "inner"
    )

    // Background gradient
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(Blue600, Purple600, Color(0xFF1E1B4B)),
                    start = Offset(0f, 0f),
                    end = Offset(0f, Float.POSITIVE_INFINITY)
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Blue orb — top left
        Box(
            modifier = Modifier
                .size(200.dp)
                .align(Alignment.TopStart)
                .offset((-40).dp, (-20).dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Blue500.copy(alpha = 0.3f),
                            Blue500.copy(alpha = 0.05f),
                            Color.Transparent
                        )
                    )
                )
        )

        // Purple orb — top right
        Box(
            modifier = Modifier
                .size(150.dp)
                .align(Alignment.TopEnd)
                .offset(10.dp, 80.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Purple500.copy(alpha = 0.4f),
                            Purple500.copy(alpha = 0.05f),
                            Color.Transparent
                        )
                    )
                )
        )

        // Blue orb — bottom center
        Box(
            modifier = Modifier
                .size(180.dp)
                .align(Alignment.BottomCenter)
                .offset(y = 40.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Blue600.copy(alpha = 0.35f),
                            Blue600.copy(alpha = 0.05f),
                            Color.Transparent
                        )
                    )
                )
        )

        //  Rotating outer ring
        Box(
            modifier = Modifier
                .size(140.dp)
                .align(Alignment.Center)
                .graphicsLayer { rotationZ = outerRotation }
        ) {
            // Rotation comes from the parent's graphicsLayer, so this Canvas draws in unrotated
            // coordinates that fill the 140 dp box.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The stroke is centered on the circle's path, so the radius is reduced by half
                // the stroke width. For 140 dp that gives 70 − 1 = 69 dp, which keeps the 2 dp
                // line inside the box instead of clipping at its edges.
                val strokeWidth = 2.dp.toPx()
                drawCircle(
                    color = Blue500.copy(alpha = 0.3f),
                    radius = size.minDimension / 2f - strokeWidth / 2f,
                    center = Offset(size.width / 2f, size.height / 2f),
                    style = Stroke(
                        width = strokeWidth,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    )
                )
            }
        }
        // Rotating inner ring
        Box(
            modifier = Modifier
                .size(100.dp)
                .align(Alignment.Center)
                .graphicsLayer { rotationZ = innerRotation }
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The same inset as the outer ring applies here: for the 100 dp box the radius is
                // 50 − 1 = 49 dp.
                val strokeWidth = 2.dp.toPx()
                drawCircle(
                    color = Purple500.copy(alpha = 0.5f),
                    radius = size.minDimension / 2f - strokeWidth / 2f,
                    center = Offset(size.width / 2f, size.height / 2f),
                    style = Stroke(
                        width = strokeWidth,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    )
                )
            }
        }


        // Both modifiers read the Animatable values during composition, so each entrance frame
        // recomposes this Column. Scale grows from 0.8 to 1 about the center while alpha rises
        // from 0 to 1.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .scale(entranceScale.value)
                .alpha(entranceAlpha.value),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The brush paints the glyphs with a horizontal blue-to-purple gradient. An end x of
            // positive infinity makes the gradient span the full width of the text's drawing area,
            // just as the background's infinite end y spans its full height.
            Text(
                text = "Ixnonia AI",
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    brush = Brush.linearGradient(
                        colors = listOf(Blue500, Purple500),
                        start = Offset(0f, 0f),
                        end = Offset(Float.POSITIVE_INFINITY, 0f)
                    )
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The tagline uses a flat color, and as a child of the same Column it fades and scales
            // together with the title.
            Text(
                text = "Smarter Living. Smarter Opportunities.",
                color = Gray400,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
