package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

@Composable
internal fun HistoricalBrandSection(
    presentation: HistoricalStatisticsPresentation,
    onBusinessDirectoryClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
) {
    // Mirrors the platform entry: the click lambda hard-codes the same dimension as the card,
    // and only the test tag separates the two cards.
    AnnualBusinessCompositionCard(
        year = "history",
        dimension = AnnualBusinessDimension.Brand,
        title = "合作品牌",
        rows = presentation.brandBreakdown,
        onViewAll = { onBusinessDirectoryClick(AnnualBusinessDimension.Brand, it) },
        subtitle = "按历史确认订单 · 收入为预计收入",
        testTag = "historical_business_card:Brand",
    )
}
