/*
 * Edits the general cost value. On each composition it reads the mode state it was given to choose
 * the suffix and validator, so the value row and the mode row stay consistent only when they share
 * the same mode state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.belretix.selfmediastats.data.CostMode

internal class ProjectGeneralCostValueRow(
    private val generalCostValue: MutableState<String>,
    private val generalCostMode: MutableState<CostMode>
) {
    @Composable
    operator fun invoke() {
        // In Amount mode, "12.345" fails isUnsignedMoneyInput. In Rate mode that text, and even
        // "abc", passes. Rate shows "%", and every other mode shows "元".
        ProjectCompactTextRow(
            label = "成本",
            value = generalCostValue.value,
            onValueChange = { generalCostValue.value = it },
            placeholder = "0.00",
            keyboardType = KeyboardType.Decimal,
            suffix = if (generalCostMode.value == CostMode.Rate) "%" else "元",
            accentColor = SmjAppColors.stateWarning,
            // Only amounts are validated; any other mode accepts every input
            validator = if (generalCostMode.value == CostMode.Amount) ::isUnsignedMoneyInput else { { true } }
        )
    }
}
