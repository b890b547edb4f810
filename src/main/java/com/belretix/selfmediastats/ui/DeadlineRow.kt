/*
 * Shows the deal's workflow deadline as a compact labelled row, with the instant computed by
 * workflowDeadlineInstant rather than read from a stored field, then formatted by
 * projectDateTimeText.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.TemplateLabels
import com.belretix.selfmediastats.domain.workflowDeadlineInstant

/**
 * Because it is a composable function object, an instance can be passed wherever a composable
 * lambda is expected.
 */
internal class DeadlineRow(
    private val labels: TemplateLabels,
    private val project: Deal,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
         ProjectCompactValueRow(
            label = labels.deadline,
            value = projectDateTimeText(project.workflowDeadlineInstant()),
            valueColor = SmjAppColors.textSecondary
        )
    }
}
