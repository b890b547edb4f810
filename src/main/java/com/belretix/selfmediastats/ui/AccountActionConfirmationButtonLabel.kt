/*
 * Renders a confirmation button's text: a fixed in-progress text while isBusy is true, otherwise
 * confirmLabel, in bold, colored AccountSettingsDanger when destructive and AccountSettingsBlue
 * otherwise.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AccountActionConfirmationButtonLabel(
    private val isBusy: Boolean,
    private val confirmLabel: String,
    private val destructive: Boolean,
) {
    /**
     * The RowScope parameter lets an instance be passed where a button expects its row content.
     */
    @Composable
    operator fun invoke(textButton: RowScope): Unit = Text(
        text = if (isBusy) "处理中…" else confirmLabel,
        color = if (destructive) AccountSettingsDanger else AccountSettingsBlue,
        fontWeight = OemFontWeights.bold,
    )
}
