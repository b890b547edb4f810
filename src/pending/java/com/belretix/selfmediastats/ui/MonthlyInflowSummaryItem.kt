/*
 * Lazy-list entry for the inflow summary card: it compares this month's inflow with previousTotal
 * for a text summary, passes both months' daily points, and flags whether index 0 is in
 * visibleSummaryIndices.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class MonthlyInflowSummaryItem(
    private val presentation: MonthlyStatisticsPresentation,
    private val month: String,
    private val onMetricClick: (StatisticsOrderMetric) -> Unit,
    private val previousTotal: Double?,
    private val previousMonth: String,
    private val dailyPoints: List<DailyIncomePoint>,
    private val previousDailyPoints: List<DailyIncomePoint>,
    private val visibleSummaryIndices: State<Set<Int>>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MonthlyInflowSummaryCard(
            presentation,
            month,
            visibleSummaryIndices.value.contains(0),
            onMetricClick,
            monthlyIncomeComparisonText(presentation.monthlyInflow, previousTotal),
            month,
            previousMonth,
            dailyPoints,
            previousDailyPoints,
            previousTotal,
        )
    }
}
