/*
 * Shows a highlighted read-only row with the snapshot's netAmount formatted by projectMoney, fixed
 * by the snapshot given at construction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class ExpectedIncomeRow(
    private val finance: FinanceSnapshot,
) {

    @Composable
    operator fun invoke() {
        ProjectCompactValueRow("预计到手", projectMoney(finance.netAmount), highlighted = true)
    }
}
