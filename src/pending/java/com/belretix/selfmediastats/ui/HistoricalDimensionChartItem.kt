package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * One lazy-list item that shows the historical chart card for the resolved selected name, with
 * values rendered through formatter.
 */
private class HistoricalDimensionChartItem(
    private val title: String,
    private val resolvedSelectedName: String,
    private val series: AnnualComparisonSeries,
    private val formatter: (Double) -> String
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The bottom gap sits on the outer Box, so the spacing between items stays outside the
        // card surface.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = SmjAppSpacing.space16)
        ) {
            SmjSurfaceCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("historical_analysis_chart_card"),
                content = HistoricalDimensionChartContent(
                    title = title,
                    resolvedSelectedName = resolvedSelectedName,
                    series = series,
                    formatter = formatter
                )
            )
        }
    }
}
