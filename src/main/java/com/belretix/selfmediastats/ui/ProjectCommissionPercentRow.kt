/*
 * Binds the commission percentage to a caller-owned MutableState<String> through
 * ProjectCompactTextRow, with a "%" suffix, and writes every edit straight back to that state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class ProjectCommissionPercentRow(
    private val commissionPercent: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Unlike the money rows, no validator is passed here, so this class places no limit on
        // what is typed.
        ProjectCompactTextRow(
            label = "平台抽佣",
            value = commissionPercent.value,
            onValueChange = { commissionPercent.value = it },
            placeholder = "0",
            keyboardType = KeyboardType.Decimal,
            suffix = "%",
            accentColor = SmjAppColors.stateWarning
        )
    }
}
