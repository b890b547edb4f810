/*
 * Draws the SMS step's resend label as a callable object. It shows the remaining seconds while
 * retrySeconds is above zero and the resend prompt at zero; the enclosing Box handles taps.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class OtherPhoneSmsSheetContent(private val retrySeconds: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = if (retrySeconds > 0) "$retrySeconds 秒" else "可重新获取",
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space12),
            color = SmjAppColors.textLink,
            style = SmjAppTextStyles.label
        )
    }
}
