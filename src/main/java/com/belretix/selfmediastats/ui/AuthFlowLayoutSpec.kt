/*
 * Fixed dimensions for the auth flow screens; field height follows SmjAppSizes.authAction, and the
 * two captcha weights are relative proportions.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

internal object AuthFlowLayoutSpec {
    val ScreenHorizontal = 16.dp
    val BrandHeader = 112.dp
    val CardWidth = 358.dp
    val CardMinHeight = 528.dp
    val TopBarRail = 48.dp
    val fieldHeight = SmjAppSizes.authAction
    val RuleChipHeight = 32.dp
    const val CaptchaImageWeight = 128f
    const val CaptchaInputWeight = 206f
}
