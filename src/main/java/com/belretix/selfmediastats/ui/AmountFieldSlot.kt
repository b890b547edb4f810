/*
 * Shows one decimal text row for the cooperation amount. The row reads from and writes each edit
 * straight back to the caller's `amount` state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class AmountFieldSlot(
    private val amount: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val currentValue = amount.value
        // The validator regex also matches an empty string and a lone "."; "12.5" matches while
        // "12.345" does not.
        ProjectCompactTextRow(
            label = "合作金额",
            value = currentValue,
            onValueChange = { amount.value = it },
            placeholder = "0.00",
            keyboardType = KeyboardType.Decimal,
            suffix = "元",
            accentColor = SmjAppColors.stateWarning,
            // At most 9 integer digits and 2 decimal places.
            validator = { Regex("\\d{0,9}(\\.\\d{0,2})?").matches(it) },
        )
    }
}
