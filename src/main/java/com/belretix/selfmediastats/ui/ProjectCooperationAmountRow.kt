/*
 * Shows the cooperation amount as a compact text row bound to a caller-owned MutableState<String>.
 * Edits are written back to that state, and a money-shaped validator is supplied.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class ProjectCooperationAmountRow(
    private val amount: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // The pattern matches "123.45", "5." and "", but rejects "1.234" (three decimals) and
        // "1234567890" (ten integer digits); it is the same pattern isUnsignedMoneyInput uses.
        ProjectCompactTextRow(
            label = "合作金额",
            value = amount.value,
            onValueChange = { amount.value = it },
            placeholder = "0.00",
            keyboardType = KeyboardType.Decimal,
            suffix = "元",
            accentColor = SmjAppColors.stateWarning,
            // Up to nine integer digits and two decimals
            validator = { it.matches(Regex("""\d{0,9}(\.\d{0,2})?""")) }
        )
    }
}
