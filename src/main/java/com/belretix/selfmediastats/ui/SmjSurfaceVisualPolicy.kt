/*
 * Records whether a surface draws a border and its elevation.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.Dp

internal data class SmjSurfaceVisualPolicy(
    val hasBorder: Boolean,
    val elevation: Dp,
)
