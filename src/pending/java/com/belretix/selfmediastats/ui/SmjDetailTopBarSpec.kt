package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Only IconSize is set here; the other values reuse shared top-bar constants.
 */
object SmjDetailTopBarSpec {
    val Height = unifiedTopBarHeight
    val RailWidth = unifiedTopBarRailWidth
    val TouchTarget = unifiedTouchTarget
    val IconSize: Dp = 20.dp
}
