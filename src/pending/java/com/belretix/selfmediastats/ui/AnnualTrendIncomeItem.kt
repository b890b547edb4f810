/*
 * Lazy-list item that draws the monthly average expected income trend as a card, formats values
 * with annualMoney, and tags the chart for the shared animation registry.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AnnualTrendIncomeItem(
    private val presentation: AnnualStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnnualTrendCard(
            title = "每月平均订单收入",
            subtitle = "预计收入 ÷ 非置换订单数",
            items = presentation.averageExpectedIncomeTrend,
            formatter = ::annualMoney,
            chartType = "average_income",
            animationKey = "${presentation.year}:average_income",
            startAnimations = startAnimations,
            animationRegistry = animationRegistry,
        )
    }
}
