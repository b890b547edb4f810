/*
 * Shows the deal's settlement time in a compact row under a fixed label, with the instant computed
 * by workflowSettlementInstant and formatted by projectDateTimeText.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.workflowSettlementInstant

internal class SettlementTimeRow(
    private val project: Deal,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ProjectCompactValueRow(
            label = "收款时间",
            value = projectDateTimeText(project.workflowSettlementInstant()),
            valueColor = SmjAppColors.textSecondary
        )
    }
}
