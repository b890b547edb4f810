package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The metric state stays with the caller, so the choice outlives this item; a pick is only
 * reported through onSelect.
 */
@Composable
internal fun annualDimensionMetricsContent(
    adaptiveLayout: Boolean,
    selectedMetric: AnnualAnalysisMetric,
    onSelect: (AnnualAnalysisMetric) -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = SmjAppSpacing.space16),
        contentAlignment = Alignment.TopStart
    ) {
        AnnualAnalysisMetricSelector(
            selected = selectedMetric,
            vertical = adaptiveLayout,
            onSelected = onSelect,
        )
    }
}
