/*
 * Renders the same highlighted row as ProjectExpectedPayoutFirstRow: the snapshot's net amount,
 * formatted by projectMoney, with the same label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal class ProjectExpectedPayoutSecondRow(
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
