package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.math.roundToInt

internal class HistoricalOrderCountTrendItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        // Counts are rounded to the nearest whole number for the label, e.g. 12.6 shows as 13 单; a
        // NaN point would make roundToInt throw.
        HistoricalTrendCard(
            title = "每年订单数量",
            subtitle = "按订单确认年份汇总",
            points = presentation.orderCountTrend,
            value = { "${it.roundToInt()} 单" },
            animationKey = "order_count",
            animationSeed = "history:order_count",
            startAnimations = startAnimations,
            animationRegistry = animationRegistry,
        )
    }
}
