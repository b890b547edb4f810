/*
 * Gathers top-bar sizes; three reuse unified values, and only the icon size is set here, at 20 dp.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SmjDetailTopBarSpec {
    val height = unifiedTopBarHeight
    val railWidth = unifiedTopBarRailWidth
    val touchTarget = unifiedTouchTarget
    val iconSize: Dp = 20.dp
}
