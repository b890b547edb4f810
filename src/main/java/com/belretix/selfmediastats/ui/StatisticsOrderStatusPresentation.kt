/*
 * Pairs a status label with its text and background colours; being private, it is visible only
 * within this file.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

private data class StatisticsOrderStatusPresentation(
    val label: String,
    val foreground: Color,
    val background: Color
)
