/*
 * Draws the current-year legend entry of the annual comparison chart. It is a solid line in the
 * primary action colour, and its label is the visible total run through the caller's formatter.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun AnnualComparisonLineChartCurrentLegend(
    valueFormatter: (Double) -> String,
    visibleCurrentTotal: Double,
    chartTestTag: String,
) {
    AnnualChartLegend(
        label = "本年 ${valueFormatter(visibleCurrentTotal)}",
        color = SmjAppColors.actionPrimary,
        dashed = false,
        modifier = Modifier.testTag("annual_chart_legend_current:$chartTestTag"),
    )
}
