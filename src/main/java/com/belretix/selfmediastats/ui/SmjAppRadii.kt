package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

object SmjAppRadii {
    val None = 0.dp
    val Control = 10.dp
    val AuthCaptcha = 12.dp
    val AuthControl = 26.dp
    val Card = 16.dp
    val Hero = 24.dp
    val Sheet = 32.dp
    val Floating = 32.dp
    /**
     * Far above any component's half-height, so Compose clamps it to a pill.
     */
    val Full = 999.dp
}
