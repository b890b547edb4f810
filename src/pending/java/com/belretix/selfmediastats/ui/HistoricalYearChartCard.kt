/*
 * Draws the series as a year-by-year line chart inside a card column, with the resolved selected
 * name in the subtitle.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Card content showing the selected item's values year by year.
internal class HistoricalYearChartCard(
  private val `$title`: String,
  private val `$resolvedSelectedName`: String,
  private val `$series`: AnnualComparisonSeries,
  private val `$formatter`: ((Double) -> String),
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    // The subtitle adds a fixed by-year comparison suffix to the name, so "A" becomes "A · 按年份对比";
    // the source key is always "analysis".
    HistoricalYearLineChart( title = `$title`,
        subtitle = `$resolvedSelectedName` +
        " · 按年份对比",
        series = `$series`, formatter = `$formatter`,
        sourceKey = "analysis" )
  }
}
