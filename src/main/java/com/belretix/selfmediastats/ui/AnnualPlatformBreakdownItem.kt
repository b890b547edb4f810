/*
 * Turns the year's platform breakdown into a lazy-list item that draws one composition card when
 * invoked inside a LazyItemScope.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AnnualPlatformBreakdownItem(
    private val presentation: AnnualStatisticsPresentation,
    private val onBusinessDirectoryClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnnualBusinessCompositionCard(
            year = presentation.year,
            dimension = AnnualBusinessDimension.Platform,
            title = "合作平台",
            rows = presentation.platformBreakdown,
            onViewAll = { sort -> onBusinessDirectoryClick(AnnualBusinessDimension.Platform, sort) },
        )
    }
}
