/*
 * Shadow depths in dp, from flat content surfaces up to modals.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

object SmjAppElevations {
    val contentSurface = 0.dp
    val authModeGlass = 5.dp     // 登录页模式切换浮层。
    val floating = 8.dp          // 浮层。
    val modal = 16.dp
}
