/*
 * Spacing scale in dp in which each name carries its value, so space12 is 12.dp; steps are 2 up to
 * 20, then wider.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

object SmjAppSpacing {
    val space4 = 4.dp
    val space6 = 6.dp
    val space8 = 8.dp
    val space10 = 10.dp
    val space12 = 12.dp
    val space14 = 14.dp
    val space16 = 16.dp
    val space18 = 18.dp
    val space20 = 20.dp
    val space24 = 24.dp
    val space32 = 32.dp
    val space40 = 40.dp
    val space48 = 48.dp
}
