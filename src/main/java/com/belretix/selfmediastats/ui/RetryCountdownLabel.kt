/*
 * Labels the resend-code button with the remaining cooldown while retrySeconds is positive; for
 * example, 30 gives a "30s" countdown. At zero or below it shows a plain prompt to get the code
 * again.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RetryCountdownLabel(
    private val retrySeconds: Int,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButton: RowScope) {
        Text(
            text = if (retrySeconds > 0) {
                "${retrySeconds}s 后重新获取"
            } else {
                "重新获取验证码"
            },
            style = SmjAppTextStyles.caption,
        )
    }
}
