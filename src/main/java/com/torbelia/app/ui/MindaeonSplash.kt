/*
 * Shows a full-screen splash that lights the brand one letter at a time, holds, fades the whole
 * screen out and then calls back. One coroutine, started once, steps the reveal counter and then
 * drives the fade. Both are Compose state, so each change redraws the letters, the progress bar
 * and the screen alpha. Two infinite animations run on their own: one sweeps a scan line and the
 * other pulses the glow and the tagline.
 */
package com.torbelia.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbelia.app.ui.theme.accent
import com.torbelia.app.ui.theme.skyAccent
import kotlinx.coroutines.delay

/**
 * Its length sets the number of reveal steps and the progress bar's denominator: 8 letters × 95 ms
 * = 760 ms, plus a 750 ms hold and a 420 ms fade, gives about 1.9 s before onFinished.
 */
private const val BRAND = "MindAeon"

/** Splash screen: reveals the brand letter by letter, fades out and then calls [onFinished]. */
@Composable
fun MindaeonSplash(onFinished: () -> Unit) {
    // Counts lit letters from 0 up to BRAND.length; both the letter row and the progress bar read
    // it.
    var reveal by remember { mutableIntStateOf(0) }
    // Starts opaque at 1 and is only ever animated down to 0.
    val fade = remember { Animatable(1f) }
    val transition = rememberInfiniteTransition(label = "splash")
    // Sweeps 0 to 1 over 1600 ms and restarts at 0, so the scan line jumps back to the top on each
    // cycle.
    val phase by transition.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(1600, easing = LinearEasing), RepeatMode.Restart), label = "scan",
    )
    // Swings between 0.35 and 1 over 900 ms each way, then reverses.
    val glow by transition.animateFloat(
        0.35f, 1f, infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse), label = "pulse",
    )

    // Keyed on Unit, so it runs once per entry into composition; if the splash leaves composition
    // early, the coroutine is cancelled and onFinished is not called.
    LaunchedEffect(Unit) {
        while (reveal < BRAND.length) {
            delay(95)
            reveal++
        }
        delay(750)
        // animateTo suspends until the fade ends, so onFinished runs only once the screen is fully
        // transparent.
        fade.animateTo(0f, tween(420))
        onFinished()
    }

    // Children are centred, so the scan line's offset counts from the middle: phase 0 gives -360
    // dp, 0.5 gives the centre and 1 gives +360 dp. The graphicsLayer alpha fades every child
    // together.
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(Color(0xFF0B1A2B), Color(0xFF06080C)),
                    radius = 1400f,
                ),
            )
            .graphicsLayer { this.alpha = fade.value },
        contentAlignment = Alignment.Center,
    ) {
        // Blueprint grid backdrop
        Canvas(Modifier.fillMaxSize()) {
            // On a 1400 px tall canvas, step is 100 px: horizontal lines fall at 0, 100 … 1300,
            // and vertical lines every 200 px.
            val step = size.height / 14f
            var y = 0f
            while (y < size.height) {
                drawLine(Color(0x0FFFFFFF), Offset(0f, y), Offset(size.width, y), 1f)
                y += step
            }
            var x = 0f
            while (x < size.width) {
                drawLine(Color(0x0A5AA9FF), Offset(x, 0f), Offset(x, size.height), 1f)
                x += step * 2
            }
        }
        // Scan line
        Box(
            Modifier
                .fillMaxWidth()
                .height(3.dp)
                .offset(y = (phase * 720).dp - 360.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, accent.copy(alpha = 0.25f),
                            Color.White.copy(alpha = 0.55f), accent.copy(alpha = 0.25f),
                            Color.Transparent),
                    ),
                ),
        )

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Stacks the blurred, slightly larger glow text under the letter row, so the glow sits
            // behind the letters.
            Box(contentAlignment = Alignment.Center) {
                // Glow underlay
                Text(
                    BRAND,
                    Modifier
                        .blur(22.dp)
                        .graphicsLayer { this.alpha = glow * 0.55f },
                    color = accent,
                    fontSize = 54.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
                Row(horizontalArrangement = Arrangement.Center) {
                    // A letter is lit when its index is below reveal; for example, reveal 3 lights
                    // the first three characters.
                    BRAND.forEachIndexed { i, c ->
                        val lit = i < reveal
                        Text(
                            c.toString(),
                            Modifier.graphicsLayer { this.alpha = if (lit) 1f else 0.25f },
                            color = if (lit) Color(0xFFEAF2FF) else Color(0x22FFFFFF),
                            fontSize = 52.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // Its alpha follows the pulse, from 0.26 to 0.75.
            Text(
                "AI  ·  CAR  ·  MEDIA",
                color = skyAccent.copy(alpha = glow * 0.75f),
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 6.sp,
            )
            Spacer(Modifier.height(26.dp))
            // Boot progress
            Box(Modifier.width(220.dp).height(3.dp).background(Color(0x22FFFFFF), RoundedCornerShape(2.dp))) {
                // The fraction is reveal divided by the length: reveal 4 of 8 fills 110 dp of the
                // 220 dp track. coerceAtLeast binds only to the length, which keeps the divisor at
                // least 1.
                Box(
                    Modifier
                        .fillMaxWidth(reveal / BRAND.length.toFloat().coerceAtLeast(1f))
                        .height(3.dp)
                        .background(accent, RoundedCornerShape(2.dp)),
                )
            }
        }
        // Placed at the bottom of the root Box, outside the column, so it fades with everything
        // else.
        Text(
            "brand.example",
            Modifier.align(Alignment.BottomCenter).padding(bottom = 26.dp),
            color = Color(0x66FFFFFF),
            fontSize = 12.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 3.sp,
        )
    }
}
