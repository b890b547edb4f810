/*
 * Places a HistoricalYearLineChart inside a full-width SmjSurfaceCard. The chart's title is
 * metricLabel, and its footer is the selected name followed by a fixed suffix. The series and
 * valueFormatter are passed to the chart unchanged.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * One lazy-list item that shows the historical chart card for the selected name, with values
 * rendered through valueFormatter.
 */
@Composable
internal fun historicalChart(
    metricLabel: String,
    selectedName: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String
) {
    // The outer Box supplies the bottom gap before the next item, so the card itself carries no
    // spacing.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = SmjAppSpacing.space16)
    ) {
        SmjSurfaceCard(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("historical_analysis_chart_card"),
        ) {
            HistoricalYearLineChart(
                title = metricLabel,
                footer = "$selectedName · 历年对比",
                series = series,
                valueFormatter = valueFormatter,
                chartTag = "historical_analysis",
            )
        }
    }
}
