/*
 * Shows the phone login button label, switching to a processing text while a request is busy.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.PhoneLoginButtonLabel(
    isBusy: Boolean,
) {
    Text(if (isBusy) "处理中..." else "登录")
}
