package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity

// The year-axis labels of the line chart, the chart tooltip text, the smoothed line path,
// and the metric tile grid. Members used here and declared elsewhere in the file:
// private fun HistoricalMetricTile(spec: HistoricalMetricTileSpec, modifier: Modifier, highlighted: Boolean)
// private fun safeHistoricalChartValue(value: Double?): Double

@Composable
private fun HistoricalYearAxis(
    yearKeys: List<String>,
    chartTag: String,
) {
    if (yearKeys.isEmpty()) return
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        // Staggering depends on both the available width and the font scale.
        StatisticsChartAxisLabels(
            yearKeys,
            statisticsUsesStaggeredAxis(maxWidth, density.fontScale),
            "historical_chart_axis:$chartTag",
        )
    }
}

fun historicalChartTooltip(
    series: AnnualComparisonSeries,
    index: Int,
    valueFormatter: (Double) -> String,
): String {
    // An index outside monthKeys gives an empty tooltip.
    val label = series.monthKeys.getOrNull(index) ?: return ""
    val current = safeHistoricalChartValue(series.current.getOrNull(index))
    // The labels are years, so the entry before index serves as the prior year. The first entry
    // has nothing to compare against.
    return if (index > 0) {
        val previous = safeHistoricalChartValue(series.current.getOrNull(index - 1))
        val comparison = annualComparisonText(AnnualComparison(current, previous, true))
        "${label}年 ${valueFormatter(current)} 上年 ${valueFormatter(previous)} $comparison"
    } else {
        "${label}年 ${valueFormatter(current)} 上年暂无数据"
    }
}

/**
 * Both control points sit at the midpoint x and keep the y of their own end, so each point has a
 * flat tangent and the curve never overshoots between points. For (0,10) to (100,50) the controls
 * are (50,10) and (50,50).
 */
private fun historicalSmoothPath(points: List<Offset>): Path {
    val path = Path()
    if (points.isEmpty()) return path
    path.moveTo(points.first().x, points.first().y)
    for (index in 1 until points.size) {
        val previous = points[index - 1]
        val current = points[index]
        val controlX = (previous.x + current.x) / 2f
        path.cubicTo(controlX, previous.y, controlX, current.y, current.x, current.y)
    }
    return path
}

@Composable
internal fun HistoricalMetricGrid(
    items: List<HistoricalMetricTileSpec>,
    columns: Int,
) {
    // chunked throws on a size below 1, so this floor is needed. With 5 items and 3 columns the
    // rows hold 3 and 2 tiles, and one spacer pads the second row.
    val columnCount = columns.coerceIn(1, 3)
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        items.chunked(columnCount).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { item -> HistoricalMetricTile(item, Modifier.weight(1f)) }
                // Pad a short last row so its tiles keep the same width as the full rows.
                repeat(columnCount - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
