/*
 * Shows the cooperation amount as a decimal text row in yuan. It stores the text in caller-owned
 * state and gives the row a regex check for candidate input.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

internal class CooperationAmountField(
    private val amount: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        val amountText = amount.value
        val onValueChange = remember(amount) {
            { value: String -> amount.value = value }
        }
        // up to 9 integer digits and at most 2 decimals
        val inputFilter = remember {
            { text: String ->
                Regex("\\d{0,9}(\\.\\d{0,2})?").matches(text)
            }
        }
        // The pattern also accepts partial input: "" and "12." match, and "12.34" matches, but
        // "12.345" and a ten-digit integer part do not.
        ProjectCompactTextRow(
            label = "合作金额",
            value = amountText,
            onValueChange = onValueChange,
            placeholder = "0.00",
            keyboardType = KeyboardType.Decimal,
            suffix = "元",
            accentColor = SmjAppColors.stateWarning,
            validator = inputFilter,
        )
    }
}
