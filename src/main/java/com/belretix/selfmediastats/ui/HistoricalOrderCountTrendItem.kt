/*
 * Renders the historical yearly order-count trend card by feeding the presentation's order-count
 * series to the shared trend card, labelled as whole orders.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import kotlin.math.roundToInt

@Composable
internal fun HistoricalOrderCountSection(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    // The formatter rounds each value to the nearest integer, so 12.6 is shown as 13 单.
    HistoricalTrendCard(
        title = "每年订单数量",
        subtitle = "按订单确认年份汇总",
        series = presentation.orderCountTrend,
        valueFormatter = { "${it.roundToInt()} 单" },
        chartTag = "order_count",
        animationKey = "history:order_count",
        startAnimations = startAnimations,
        animationRegistry = animationRegistry,
    )
}
