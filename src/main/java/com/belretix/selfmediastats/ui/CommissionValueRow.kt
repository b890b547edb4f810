/*
 * Shows the commission amount from a FinanceSnapshot as a compact row, formatted through
 * projectMoney and tinted with the warning color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class CommissionValueRow(
    private val finance: FinanceSnapshot
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = "平台抽佣",
            value = projectMoney(finance.commissionAmount),
            valueColor = SmjAppColors.stateWarning
        )
    }
}
