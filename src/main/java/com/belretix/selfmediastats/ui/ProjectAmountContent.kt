/*
 * Shows the deal's cooperation amount as a compact labelled row, formatted by projectMoney and
 * tinted warning.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.data.Deal

internal class ProjectAmountContent(
    val project: Deal
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            "合作金额",
            projectMoney(project.amount),
            SmjAppColors.stateWarning
        )
    }
}
