/*
 * Supplies the password field's trailing actions: a forgot-password text action and the visibility
 * toggle, both disabled while busy. Unlike the other sheet content classes it implements no
 * function type and is called through its invoke operator; PasswordLoginStep builds a new one on
 * each recomposition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class PasswordLoginSheetContent(
    private val busy: Boolean,
    private val onForgotPassword: () -> Unit,
    private val passwordVisible: Boolean,
    private val onTogglePassword: () -> Unit
) {
    @Composable
    operator fun invoke() {
        AuthSheetTextAction(
            label = "忘记密码",
            enabled = !busy,
            onClick = onForgotPassword,
            modifier = Modifier.width(SmjAppSpacing.space48 * 2).testTag("forgot_password")
        )
        AuthFlowPasswordVisibility(
            visible = passwordVisible,
            enabled = !busy,
            onRequestChange = onTogglePassword
        )
    }
}
