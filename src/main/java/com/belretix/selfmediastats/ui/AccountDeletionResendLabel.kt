/*
 * Renders the caption on the resend-code button, choosing a sending text, a countdown, or a plain
 * resend prompt.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AccountDeletionResendLabel(
    private val isRequestBusy: Boolean,
    private val retrySeconds: Int,
) {
    @Composable
    operator fun invoke(textButton: RowScope): Unit = Text(
        text = when {
            // Busy takes precedence over the countdown, so busy with 30 seconds left still shows
            // the sending text.
            isRequestBusy -> "发送中…"
            // With retrySeconds 45 this reads "45s 后重新获取"; zero or a negative value falls through
            // to the plain resend text.
            retrySeconds > 0 -> "${retrySeconds}s 后重新获取"
            else -> "重新获取验证码"
        },
        style = SmjAppTextStyles.caption,
    )
}
