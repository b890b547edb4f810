package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object SmjTopLevelGlassTokens {
    val Height = 64.dp
    /**
     * Radius is half of Height, so the bar ends are fully rounded.
     */
    val Radius = 32.dp
    /**
     * Fill alpha falls from 0.90 to 0.80 to 0.70 across the three stops.
     */
    val TopColor = Color(0xFFFFFFFF).copy(alpha = 0.90f)
    val MiddleColor = Color(0xFFF8FBFF).copy(alpha = 0.80f)
    val BottomColor = Color(0xFFEAF3FF).copy(alpha = 0.70f)
    val BorderColor = Color(0xFFFFFFFF).copy(alpha = 0.92f)
    val HighlightColor = Color(0xFFFFFFFF).copy(alpha = 0.95f)
    val ShadowColor = Color(0xFF0F172A).copy(alpha = 0.10f)
    val ShadowElevation = 14.dp
    val GlowColor = Color(0xFFFFFFFF).copy(alpha = 0.70f)
    val GlowElevation = 2.dp
    const val MiddleStop = 0.56f
    val HighlightHorizontalInset = 32.dp
    val HighlightHeight = 1.dp
    val BorderWidth = 1.dp
}
