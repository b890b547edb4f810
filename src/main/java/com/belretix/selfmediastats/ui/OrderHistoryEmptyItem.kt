/*
 * Supplies a lazy-list item that shows the empty history state, holding the same filter and query
 * state objects the screen passes to its other items.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OrderHistoryEmptyItem(
    private val selectedFilter: MutableState<HistoryFilter>,
    private val query: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) =
        OrderHistoryEmptyItemContent(selectedFilter, query)
}

@Composable
private fun OrderHistoryEmptyItemContent(
    selectedFilter: MutableState<HistoryFilter>,
    query: MutableState<String>,
) {
    HistoryEmptyState(
        onReset = {
            query.value = ""
            selectedFilter.value = HistoryFilter.All
        },
    )
}
