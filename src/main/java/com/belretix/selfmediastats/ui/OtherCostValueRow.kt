/*
 * Shows the other-cost amount from a FinanceSnapshot as a compact row, formatted by projectMoney
 * and tinted with the warning color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class OtherCostValueRow(
    private val finance: FinanceSnapshot
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = "其他成本",
            value = projectMoney(finance.otherCostAmount),
            valueColor = SmjAppColors.stateWarning
        )
    }
}
