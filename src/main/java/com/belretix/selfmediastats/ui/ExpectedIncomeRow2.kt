/*
 * Renders a highlighted, non-editable row whose value is projectMoney applied to netAmount of the
 * snapshot held since construction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class ExpectedIncomeRow2(
    private val finance: FinanceSnapshot,
) {

    @Composable
    operator fun invoke() {
        ProjectCompactValueRow("预计到手", projectMoney(finance.netAmount), highlighted = true)
    }
}
