/*
 * Provides the bold send-code button text, showing a sending wording while isBusy is true and a
 * get-code wording otherwise.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Implementing the function type lets an instance be passed directly as a button's content lambda.
 */
internal class SendCodeButtonLabel(
    private val isBusy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(button: RowScope) {
        Text(
            text = if (isBusy) "发送中…" else "获取验证码",
            fontWeight = OemFontWeights.bold,
        )
    }
}
