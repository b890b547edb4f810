/*
 * Shows the total cost from a FinanceSnapshot as a compact row under a fixed label, formatted by
 * projectMoney in the warning color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class TotalCostRow(
    private val finance: FinanceSnapshot
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = "成本",
            value = projectMoney(finance.totalCost),
            valueColor = SmjAppColors.stateWarning
        )
    }
}
