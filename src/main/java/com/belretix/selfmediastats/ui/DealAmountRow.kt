/*
 * Shows the deal's amount as a compact row under a fixed label, formatted through projectMoney and
 * tinted with the warning color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal

internal class DealAmountRow(
    private val project: Deal
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = "合作金额",
            value = projectMoney(project.amount),
            valueColor = SmjAppColors.stateWarning
        )
    }
}
