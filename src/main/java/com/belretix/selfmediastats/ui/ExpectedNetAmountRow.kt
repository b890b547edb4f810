/*
 * Shows the expected net amount of a FinanceSnapshot in a highlighted compact row, using
 * projectMoney to format the value.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class ExpectedNetAmountRow(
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
