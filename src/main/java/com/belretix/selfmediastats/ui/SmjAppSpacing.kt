package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

/**
 * Steps on a 4dp grid; each name states its dp value.
 */
object SmjAppSpacing {
    val Space4 = 4.dp
    val Space8 = 8.dp
    val Space12 = 12.dp
    val Space16 = 16.dp
    val Space20 = 20.dp
    val Space24 = 24.dp
    val Space32 = 32.dp
    val Space40 = 40.dp
    val Space48 = 48.dp
}
