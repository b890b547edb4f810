/*
 * Holds, in Dp, a frame's size together with a source's size and its X/Y offset.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.Dp

internal data class DefaultLoginHeroGeometry(
    val frameWidth: Dp,
    val frameHeight: Dp,
    val sourceWidth: Dp,
    val sourceHeight: Dp,
    val sourceOffsetX: Dp,
    val sourceOffsetY: Dp,
)
