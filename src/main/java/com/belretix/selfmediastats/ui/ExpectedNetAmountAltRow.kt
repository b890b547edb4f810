/*
 * Shows the expected net amount from a FinanceSnapshot as a highlighted compact row, with the
 * value formatted through projectMoney.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class ExpectedNetAmountAltRow(
    private val finance: FinanceSnapshot
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = "预计到手",
            value = projectMoney(finance.netAmount),
            highlighted = true
        )
    }
}
