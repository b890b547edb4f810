package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Returns an empty string when the index has no month key or the key's tail is not a number, so
 * callers get no tooltip instead of an exception.
 */
internal fun annualChartTooltip(
    series: AnnualComparisonSeries,
    index: Int,
    valueFormatter: (Double) -> String
): String {
    // Month number is the part after the last '-' of the month key
    val month = series.monthKeys.getOrNull(index)
        ?.substringAfterLast('-')
        ?.toIntOrNull() ?: return ""
    // A key ending in "-03" gives "3月", since the leading zero is lost.
    val current = series.current.getOrNull(index).annualChartValue()
    val previous = series.previous.getOrNull(index).annualChartValue()
    val comparison = annualComparisonText(
        AnnualComparison(current = current, previous = previous, previousAvailable = series.previousAvailable)
    )
    // Without previous-year data only the current value is shown, so the comparison text built
    // above is dropped rather than shown against a missing baseline.
    return if (series.previousAvailable) {
        "${month}月 本年 ${valueFormatter(current)} 上年 ${valueFormatter(previous)} $comparison"
    } else {
        "${month}月 本年 ${valueFormatter(current)} 上年暂无数据"
    }
}

@Composable
private fun AnnualTrendCard(
    title: String,
    subtitle: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTestTag: String,
    animationKey: Any?,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    // The card's tag adds the "annual_chart_card:" prefix, so it stays distinct from the chart,
    // which gets the bare chartTestTag.
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_chart_card:$chartTestTag")
    ) {
        AnnualComparisonLineChart(
            title = title,
            subtitle = subtitle,
            series = series,
            valueFormatter = valueFormatter,
            chartTestTag = chartTestTag,
            animationKey = animationKey,
            startAnimations = startAnimations,
            animationRegistry = animationRegistry
        )
    }
}
