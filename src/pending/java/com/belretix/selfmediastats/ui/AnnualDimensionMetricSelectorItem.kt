package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The metric state comes from the caller rather than being created here, so the choice outlives
 * this item, and anything reading selectedMetric sees updates.
 */
internal class AnnualDimensionMetricSelectorItem(
    private val adaptive: Boolean,
    private val selectedMetric: MutableState<AnnualAnalysisMetric>,
) : AnnualAnalysisPageItem {
    @Composable
    override fun LazyItemScope.Content() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = SmjAppSpacing.space16),
            contentAlignment = Alignment.TopStart
        ) {
            AnnualAnalysisMetricSelector(
                metric = selectedMetric.value,
                adaptive = adaptive,
                { selectedMetric.value = it },
            )
        }
    }
}
