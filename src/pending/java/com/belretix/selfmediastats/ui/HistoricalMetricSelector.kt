package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// List item letting the user pick the metric to compare across years.
internal class HistoricalMetricSelector(
  private val `$isAdaptive`: Boolean,
  private val `$selectedMetric`: MutableState<AnnualAnalysisMetric>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // The metric state is read during composition, so a pick written back through onSelected
    // recomposes this item with the new selection; bottom padding separates it from the next item.
    Box(
      modifier =
          Modifier.`fillMaxWidth`().padding(bottom = SmjAppSpacing.space16),
      contentAlignment = Alignment.TopStart,
        content = { AnnualAnalysisMetricSelector( selected = `$selectedMetric`.value,
            adaptive = `$isAdaptive`,
            onSelected = { `$selectedMetric`.value = it },
            sourceKey = "historical_analysis" ) } )
  }
}
