/*
 * Corner radii in dp for shared shapes; full at 999.dp rounds the ends of ordinary controls
 * completely.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

object SmjAppRadii {
    val none = 0.dp
    val control = 10.dp
    val authCaptcha = 12.dp
    val authControl = 26.dp
    val card = 16.dp
    val hero = 24.dp
    val sheet = 32.dp
    val floating = 32.dp
    val full = 999.dp
}
