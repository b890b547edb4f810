/*
 * Pairs a foreground and a background colour; being private, the type is visible only within this
 * file.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

private data class SmjStatusColors(
    val foreground: Color,
    val background: Color,
)
