/*
 * Holds a task card's gradient colors plus an accent and an accent end color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

internal data class TaskCardPalette(
    val gradient: List<Color>,
    val accent: Color,
    val accentEnd: Color,
)
