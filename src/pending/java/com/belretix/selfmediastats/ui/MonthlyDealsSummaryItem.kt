/*
 * Lazy-list entry for the deals summary card: each current metric is paired with its
 * previous-month value to build trend text, and whether index 1 is in visibleSummaryIndices is
 * passed as a flag.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class MonthlyDealsSummaryItem(
    private val presentation: MonthlyStatisticsPresentation,
    private val previousPresentation: MonthlyStatisticsPresentation?,
    private val month: String,
    private val onMetricClick: (StatisticsOrderMetric) -> Unit,
    private val visibleSummaryIndices: State<Set<Int>>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MonthlyDealsSummaryCard(
            presentation,
            month,
            visibleSummaryIndices.value.contains(1),
            monthlyMetricTrendText(presentation.dealAmount, previousPresentation?.dealAmount),
            monthlyMetricTrendText(presentation.expectedNetAmount, previousPresentation?.expectedNetAmount),
            onMetricClick,
            monthlyMetricTrendText(presentation.averageExpectedIncome, previousPresentation?.averageExpectedIncome),
            monthlyMetricTrendText(presentation.paidDealCount.toDouble(), previousPresentation?.paidDealCount?.toDouble())
        )
    }
}
