/*
 * Shows one annual comparison line chart inside a full-width surface card with bottom spacing. It
 * passes the title, series and formatter straight through, and builds the subtitle from the
 * selected name.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Draws only what it is given, so showing a different selection or series means passing new
 * arguments.
 */
@Composable
internal fun annualDimensionChartContent(
    title: String,
    selectedName: String,
    series: AnnualComparisonSeries,
    formatter: (Double) -> String,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = SmjAppSpacing.space16),
        contentAlignment = Alignment.TopStart
    ) {
        // The card's tag and the chart's tag give tests fixed handles on this item.
        SmjSurfaceCard(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("annual_analysis_chart_card"),
        ) {
            // The subtitle puts selectedName before a fixed suffix, and formatter turns each
            // plotted value into display text.
            AnnualComparisonLineChart(
                title = title,
                subtitle = "$selectedName \u00b7 \u4e0e\u53bb\u5e74\u540c\u671f\u5bf9\u6bd4",
                series = series,
                valueFormatter = formatter,
                chartTestTag = "annual_analysis",
            )
        }
    }
}
