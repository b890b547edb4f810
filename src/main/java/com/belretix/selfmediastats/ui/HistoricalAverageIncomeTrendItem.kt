/*
 * Renders the historical average-order-income trend card by passing the presentation's average
 * expected income series to the shared trend card, with money-formatted values.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

@Composable
internal fun HistoricalAverageIncomeSection(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    // The chart tag and animation key differ from the order-count card's.
    HistoricalTrendCard(
        title = "每年平均订单收入",
        subtitle = "预计收入 ÷ 非置换订单数",
        series = presentation.averageExpectedIncomeTrend,
        valueFormatter = ::annualMoney,
        chartTag = "average_income",
        animationKey = "history:average_income",
        startAnimations = startAnimations,
        animationRegistry = animationRegistry,
    )
}
