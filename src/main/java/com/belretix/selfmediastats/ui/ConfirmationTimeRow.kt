/*
 * Shows the deal's cooperation time as a compact labelled row, taking the label from the template
 * labels and drawing the value in the secondary text color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.TemplateLabels

internal class ConfirmationTimeRow(
    private val labels: TemplateLabels,
    private val project: Deal,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
         ProjectCompactValueRow(
            label = labels.confirmationTime,
            value = projectDateTimeText(project.cooperationAt),
            valueColor = SmjAppColors.textSecondary
        )
    }
}
