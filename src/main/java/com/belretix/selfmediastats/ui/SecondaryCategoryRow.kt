/*
 * Shows an already resolved secondary category name as a compact row, labeled from TemplateLabels
 * and colored with the business assist color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.TemplateLabels

internal class SecondaryCategoryRow(
    private val labels: TemplateLabels,
    private val secondaryName: String
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = labels.secondaryCategory,
            value = secondaryName,
            valueColor = SmjAppColors.businessAssist
        )
    }
}
