/*
 * Edits the general cost text and adapts its suffix and input check to the current mode. Reading
 * the mode state during composition means a mode change recomposes this row with the new settings.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import com.belretix.selfmediastats.data.CostMode

internal class GeneralCostValueField(
    private val generalCostValue: MutableState<String>,
    private val generalCostMode: MutableState<CostMode>,
) {

    @Composable
    operator fun invoke() {
        val costText = generalCostValue.value
        val onValueChange = remember(generalCostValue) {
            { value: String -> generalCostValue.value = value }
        }
        // Rate shows a percent sign, and every other mode falls back to yuan.
        val costSuffix =
            if (generalCostMode.value == CostMode.Rate) "%" else "元"
        // Only Amount mode routes input through isUnsignedMoneyInput, and other modes accept any
        // text.
        val inputFilter: (String) -> Boolean =
            if (generalCostMode.value == CostMode.Amount) {
                ::isUnsignedMoneyInput
            } else {
                { true }
            }
        ProjectCompactTextRow(
            label = "成本",
            value = costText,
            onValueChange = onValueChange,
            placeholder = "0.00",
            keyboardType = KeyboardType.Decimal,
            suffix = costSuffix,
            accentColor = SmjAppColors.stateWarning,
            validator = inputFilter,
        )
    }
}
