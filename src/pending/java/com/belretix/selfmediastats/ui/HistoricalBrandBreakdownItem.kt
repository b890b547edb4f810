package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HistoricalBrandBreakdownItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val onBusinessDirectoryClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        // Mirrors the platform entry: the click lambda hard-codes the same dimension as the card,
        // and only the animation seed separates the two cards.
        AnnualBusinessCompositionCard(
            idPrefix = "history",
            dimension = AnnualBusinessDimension.Brand,
            title = "合作品牌",
            entries = presentation.brandBreakdown,
            onMetricClick = { onBusinessDirectoryClick(AnnualBusinessDimension.Brand, it) },
            subtitle = "按历史确认订单 · 收入为预计收入",
            animationSeed = "historical_business_card:Brand",
        )
    }
}
