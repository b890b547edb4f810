package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HistoricalAverageIncomeTrendItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        // Labels are formatted by annualMoney instead of being rounded; the animation key and seed
        // are separate strings from the order-count trend's.
        HistoricalTrendCard(
            title = "每年平均订单收入",
            subtitle = "预计收入 ÷ 非置换订单数",
            points = presentation.averageExpectedIncomeTrend,
            value = ::annualMoney,
            animationKey = "average_income",
            animationSeed = "history:average_income",
            startAnimations = startAnimations,
            animationRegistry = animationRegistry,
        )
    }
}
