/*
 * Edits an additional cost amount bound to a caller-owned MutableState<String>. The file also
 * defines isUnsignedMoneyInput, the money check used by this row and by the Amount mode of the
 * general cost row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class ProjectOtherCostRow(
    private val otherCost: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // The pattern has no sign or separator, so "-5" and "1,000" fail, and so does any tenth
        // integer digit.
        ProjectCompactTextRow(
            label = "其他成本",
            value = otherCost.value,
            onValueChange = { otherCost.value = it },
            placeholder = "0.00",
            keyboardType = KeyboardType.Decimal,
            suffix = "元",
            accentColor = SmjAppColors.stateWarning,
            validator = ::isUnsignedMoneyInput
        )
    }
}

/** Money text while typing: up to nine integer digits and two decimals; "", "5." and ".5" pass. */
internal fun isUnsignedMoneyInput(value: String): Boolean =
    Regex("""\d{0,9}(\.\d{0,2})?""").matches(value)
