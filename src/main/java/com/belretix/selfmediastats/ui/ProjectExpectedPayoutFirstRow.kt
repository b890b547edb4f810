/*
 * Shows the net amount of the FinanceSnapshot it was built with, formatted by projectMoney, as a
 * highlighted read-only row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class ProjectExpectedPayoutFirstRow(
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
