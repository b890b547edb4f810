package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// List item letting the user pick the metric to compare across years.
@Composable
internal fun historicalMetrics(
    useWideLayout: Boolean,
    metric: AnnualAnalysisMetric,
    onMetricChange: (AnnualAnalysisMetric) -> Unit,
) {
    // A pick is written back by the caller, which recomposes this item with the new selection;
    // bottom padding separates it from the next item.
    Box(
        modifier =
            Modifier.fillMaxWidth().padding(bottom = SmjAppSpacing.space16),
        contentAlignment = Alignment.TopStart,
        content = { AnnualAnalysisMetricSelector( selected = metric,
            vertical = useWideLayout,
            onSelected = onMetricChange,
            testTagPrefix = "historical_analysis" ) } )
}
