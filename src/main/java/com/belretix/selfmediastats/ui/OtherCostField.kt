/*
 * Shows the other-cost amount as a decimal text row in yuan. It keeps the text in caller-owned
 * state and checks input with isUnsignedMoneyInput, as the cost field does in Amount mode.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

internal class OtherCostField(
    private val otherCost: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        val otherCostText = otherCost.value
        // Remembered per state object, so the callback stays stable across recompositions.
        val onValueChange = remember(otherCost) {
            { value: String -> otherCost.value = value }
        }
        ProjectCompactTextRow(
            label = "其他成本",
            value = otherCostText,
            onValueChange = onValueChange,
            placeholder = "0.00",
            keyboardType = KeyboardType.Decimal,
            suffix = "元",
            accentColor = SmjAppColors.stateWarning,
            validator = ::isUnsignedMoneyInput,
        )
    }
}
