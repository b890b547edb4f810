package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * All inputs are fixed at construction, so showing a different selection or series means building
 * a new item.
 */
internal class AnnualDimensionChartItem(
    private val chartTitle: String,
    private val resolvedSelectedName: String,
    private val series: AnnualComparisonSeries,
    private val formatter: (Double) -> String,
) : AnnualAnalysisPageItem {
    @Composable
    override fun LazyItemScope.Content() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = SmjAppSpacing.space16),
            contentAlignment = Alignment.TopStart
        ) {
            SmjSurfaceCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("annual_analysis_chart_card"),
            ) {
                AnnualComparisonLineChart(
                    title = chartTitle,
                    subtitle = "$resolvedSelectedName \u00b7 \u4e0e\u53bb\u5e74\u540c\u671f\u5bf9\u6bd4",
                    series = series,
                    formatter = formatter,
                    seed = "annual_analysis",
                )
            }
        }
    }
}
