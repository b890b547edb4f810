/*
 * Wraps the history filter row as a lazy-list item bound to one shared filter state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OrderHistoryFilterItem(
    private val selectedFilter: MutableState<HistoryFilter>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) =
        OrderHistoryFilterItemContent(selectedFilter)
}

@Composable
private fun OrderHistoryFilterItemContent(
    selectedFilter: MutableState<HistoryFilter>
) {
    HistoryFilterRow(
        selected = selectedFilter.value,
        onSelected = { selectedFilter.value = it },
    )
}
