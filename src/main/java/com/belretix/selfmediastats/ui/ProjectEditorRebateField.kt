/*
 * Builds the rebate row bound to the percent text state, with a setter that is remembered per
 * state object.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

/**
 * No format check is passed, so any text can be typed, and submit sets the range message for text
 * that percentageFraction cannot read.
 */
internal fun projectEditorRebateField(
    rebatePercent: MutableState<String>
): @Composable () -> Unit = {
    ProjectCompactTextRow(
        "\u8fd4\u70b9",
        rebatePercent.value,
        remember(rebatePercent) { { value: String -> rebatePercent.value = value } },
        "0",
        KeyboardType.Decimal,
        "%",
        SmjAppColors.stateWarning
    )
}
