/*
 * Supplies the bold, body-styled text for the logout button. While isBusy is true it shows a
 * processing wording instead of the logout wording.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class LogoutButtonLabel(
    private val isBusy: Boolean,
) {
    @Composable
    operator fun invoke(outlinedButton: RowScope) {
        // isBusy is read from the constructor, so the text changes only when a new instance is
        // built.
        Text(
            text = if (isBusy) "处理中…" else "退出登录",
            fontWeight = OemFontWeights.bold,
            style = SmjAppTextStyles.body,
        )
    }
}
