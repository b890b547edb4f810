/*
 * Draws the previous-year legend entry of the annual comparison chart as a dashed line in the
 * tertiary text colour, with a test tag specific to each chart.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun AnnualComparisonLineChartPreviousLegend(
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    visiblePreviousTotal: Double,
    chartTestTag: String,
) {
    AnnualChartLegend(
        label = if (series.previousAvailable) {
            "去年同期 ${valueFormatter(visiblePreviousTotal)}"
        } else {
            "暂无去年数据"
        },
        color = SmjAppColors.textTertiary,
        dashed = true,
        modifier = Modifier.testTag("annual_chart_legend_previous:$chartTestTag"),
    )
}
