/*
 * Shows a deal's brand as the counterparty in a compact row labeled from TemplateLabels.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.TemplateLabels

internal class CounterpartyRow(
    private val labels: TemplateLabels,
    private val project: Deal
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = labels.counterparty,
            value = project.brand.orEmpty()
        )
    }
}
