/*
 * Builds one lazy-list entry showing the monthly brand breakdown in a composition card titled
 * 合作品牌, tagged with the Brand dimension and wired to onDimensionClick.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MonthlyBrandCompositionItem(
    private val presentation: MonthlyStatisticsPresentation,
    private val onDimensionClick: (StatisticsOrderDimensionFilter) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MonthlyBusinessCompositionCard("合作品牌", presentation.brandBreakdown, StatisticsOrderDimension.Brand, onDimensionClick)
    }
}
