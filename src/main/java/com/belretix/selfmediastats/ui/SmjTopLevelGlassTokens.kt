/*
 * Fixed sizes, colors and alphas for a translucent top-level bar: its fill colors, border,
 * highlight line, shadow and glow. Each color is a solid color with its alpha applied by copy.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object SmjTopLevelGlassTokens {
    val height = 64.dp
    /**
     * The radius is half the 64 dp height.
     */
    val radius = 32.dp
    val topColor = Color(0xFFFFFFFF).copy(alpha = 0.90f)
    val middleColor = Color(0xFFF8FBFF).copy(alpha = 0.80f)
    val bottomColor = Color(0xFFEAF3FF).copy(alpha = 0.70f)
    val borderColor = Color(0xFFFFFFFF).copy(alpha = 0.92f)
    val highlightColor = Color(0xFFFFFFFF).copy(alpha = 0.95f)
    val shadowColor = Color(0xFF0F172A).copy(alpha = 0.10f)
    val shadowElevation = 14.dp
    val glowColor = Color(0xFFFFFFFF).copy(alpha = 0.70f)
    val glowElevation = 2.dp
    /**
     * A fraction from 0 to 1 that places middleColor between the top and bottom colors.
     */
    const val MiddleStop = 0.56f
    val highlightHorizontalInset = 32.dp
    val highlightHeight = 1.dp
    val borderWidth = 1.dp
}
