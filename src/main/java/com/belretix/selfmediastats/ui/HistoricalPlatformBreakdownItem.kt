package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

@Composable
internal fun HistoricalPlatformSection(
    presentation: HistoricalStatisticsPresentation,
    onBusinessDirectoryClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
) {
    // Platform is passed both as the card dimension and inside the click callback, so keep the
    // two matching. The test tag differs from the brand card's, but the year key is shared.
    AnnualBusinessCompositionCard(
        year = "history",
        dimension = AnnualBusinessDimension.Platform,
        title = "合作平台",
        rows = presentation.platformBreakdown,
        onViewAll = { onBusinessDirectoryClick(AnnualBusinessDimension.Platform, it) },
        subtitle = "按历史确认订单 · 收入为预计收入",
        testTag = "historical_business_card:Platform",
    )
}
