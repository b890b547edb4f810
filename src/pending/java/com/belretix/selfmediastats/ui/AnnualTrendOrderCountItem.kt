/*
 * Lazy-list item that draws the monthly order count trend as a card, sharing the animation
 * registry with the other trend charts but using its own key.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.math.roundToInt

internal class AnnualTrendOrderCountItem(
    private val presentation: AnnualStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnnualTrendCard(
            title = "每月订单数量",
            subtitle = "按订单确认月份统计",
            items = presentation.orderCountTrend,
            formatter = { "${it.roundToInt()} 单" },
            chartType = "order_count",
            animationKey = "${presentation.year}:order_count",
            startAnimations = startAnimations,
            animationRegistry = animationRegistry,
        )
    }
}
