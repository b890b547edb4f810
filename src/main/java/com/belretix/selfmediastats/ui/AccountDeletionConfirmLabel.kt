/*
 * Renders the account-deletion confirm button text in body style and bold, switching to an
 * in-progress text while isConfirmBusy is true.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AccountDeletionConfirmLabel(private val isConfirmBusy: Boolean) {
    @Composable
    operator fun invoke(button: RowScope): Unit = Text(
        text = if (isConfirmBusy) "注销中…" else "确认注销账号",
        style = SmjAppTextStyles.body,
        fontWeight = OemFontWeights.bold,
    )
}
