/*
 * Shows an already resolved primary category name as a compact row, labeled from TemplateLabels
 * and colored with the business assist color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.TemplateLabels

internal class PrimaryCategoryRow(
    private val labels: TemplateLabels,
    private val primaryName: String
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = labels.primaryCategory,
            value = primaryName,
            valueColor = SmjAppColors.businessAssist
        )
    }
}
