/*
 * Builds the amount row as a composable lambda that binds the caller's text state and gives
 * ProjectCompactTextRow a remembered setter and a format check.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

/**
 * The format check also accepts empty text and a trailing dot such as 12., so a blank amount is
 * caught only by submit.
 */
internal fun projectEditorAmountField(
    amount: MutableState<String>
): @Composable () -> Unit = {
    ProjectCompactTextRow(
        "\u5408\u4f5c\u91d1\u989d",
        amount.value,
        remember(amount) { { value: String -> amount.value = value } },
        "0.00",
        KeyboardType.Decimal,
        "\u5143",
        SmjAppColors.stateWarning,
        // Accepts up to nine integer digits and at most two decimals.
        remember { { value: String -> Regex("\\d{0,9}(\\.\\d{0,2})?").matches(value) } }
    )
}
