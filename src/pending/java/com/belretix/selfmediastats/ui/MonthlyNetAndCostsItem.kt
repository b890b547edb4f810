/*
 * Lazy-list entry for the net and costs card, taking its flag from index 2 of
 * visibleSummaryIndices; index 0 belongs to the inflow entry and 1 to the deals entry.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class MonthlyNetAndCostsItem(
    private val presentation: MonthlyStatisticsPresentation,
    private val month: String,
    private val visibleSummaryIndices: State<Set<Int>>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MonthlyNetAndCostsCard(
            presentation,
            month,
            visibleSummaryIndices.value.contains(2)
        )
    }
}
