package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HistoricalPlatformBreakdownItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val onBusinessDirectoryClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        // Platform is passed both as the card dimension and inside the click callback, so keep the
        // two matching. The seed differs from the brand card's, but idPrefix is shared.
        AnnualBusinessCompositionCard(
            idPrefix = "history",
            dimension = AnnualBusinessDimension.Platform,
            title = "合作平台",
            entries = presentation.platformBreakdown,
            onMetricClick = { onBusinessDirectoryClick(AnnualBusinessDimension.Platform, it) },
            subtitle = "按历史确认订单 · 收入为预计收入",
            animationSeed = "historical_business_card:Platform",
        )
    }
}
