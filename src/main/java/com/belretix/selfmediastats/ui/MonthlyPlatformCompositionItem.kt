/*
 * Builds one lazy-list entry showing the monthly platform breakdown in a composition card titled
 * 合作平台, tagged with the Platform dimension and wired to onDimensionClick, mirroring the brand
 * entry.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MonthlyPlatformCompositionItem(
    private val presentation: MonthlyStatisticsPresentation,
    private val onDimensionClick: (StatisticsOrderDimensionFilter) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MonthlyBusinessCompositionCard("合作平台", presentation.platformBreakdown, StatisticsOrderDimension.Platform, onDimensionClick)
    }
}
