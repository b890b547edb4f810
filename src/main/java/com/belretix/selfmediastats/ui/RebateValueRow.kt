/*
 * Shows the rebate amount from a FinanceSnapshot as a compact row, formatted through projectMoney
 * and tinted with the warning color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class RebateValueRow(
    private val finance: FinanceSnapshot
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = "返点",
            value = projectMoney(finance.rebateAmount),
            valueColor = SmjAppColors.stateWarning
        )
    }
}
