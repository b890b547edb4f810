/*
 * Shows the rebate percentage as one decimal text row with a "%" suffix. The row writes each edit
 * back unchanged to the caller's `rebatePercent` state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class RebatePercentFieldSlot(
    private val rebatePercent: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val currentValue = rebatePercent.value
        // Unlike the amount row, no validator argument is passed here.
        ProjectCompactTextRow(
            label = "返点",
            value = currentValue,
            onValueChange = { rebatePercent.value = it },
            placeholder = "0",
            keyboardType = KeyboardType.Decimal,
            suffix = "%",
            accentColor = SmjAppColors.stateWarning,
        )
    }
}
