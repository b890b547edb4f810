/*
 * Describes one icon path: its SVG path data, whether it is filled or stroked, and its stroke
 * style. The defaults give a 4-unit, butt-capped, mitred outline with no fill.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin

internal data class ArcoPathSpec(
    val data: String,
    val fill: Boolean = false,
    val stroke: Boolean = true,
    val strokeWidth: Float = 4f,
    val strokeLineCap: StrokeCap = StrokeCap.Butt,
    val strokeLineJoin: StrokeJoin = StrokeJoin.Miter,
)
