/*
 * Shows the commission percentage as a decimal text row with a percent suffix. The text lives in a
 * MutableState owned by the caller, so each edit made here is visible wherever that state is read.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

internal class CommissionPercentField(
    private val commissionPercent: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        val percentText = commissionPercent.value
        // Keyed on the state object, so the callback keeps its identity across recompositions.
        val onValueChange = remember(commissionPercent) {
            { value: String -> commissionPercent.value = value }
        }
        ProjectCompactTextRow(
            label = "平台抽佣",
            value = percentText,
            onValueChange = onValueChange,
            placeholder = "0",
            keyboardType = KeyboardType.Decimal,
            suffix = "%",
            accentColor = SmjAppColors.stateWarning,
        )
    }
}
