/*
 * Turns the year's brand breakdown into a lazy-list item that draws one composition card when
 * invoked inside a LazyItemScope.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AnnualBrandBreakdownItem(
    private val presentation: AnnualStatisticsPresentation,
    private val onBusinessDirectoryClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnnualBusinessCompositionCard(
            year = presentation.year,
            dimension = AnnualBusinessDimension.Brand,
            title = "合作品牌",
            rows = presentation.brandBreakdown,
            onViewAll = { sort -> onBusinessDirectoryClick(AnnualBusinessDimension.Brand, sort) },
        )
    }
}
