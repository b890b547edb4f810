/*
 * Lazy-list header item that shows the directory table header and keeps the chosen sort in a
 * MutableState owned by the caller, so a header tap writes the new sort straight into it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class StatisticsBusinessDirectoryHeaderItem(
    private val dimension: AnnualBusinessDimension,
    private val selectedSort: MutableState<StatisticsBusinessSort>,
    private val adaptiveMetricsLayout: Boolean
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Reading the value during composition subscribes this item to the state, so a new sort
        // makes it recompose.
        val sort = selectedSort.value
        val onSortSelect = remember(selectedSort) {
            { nextSort: StatisticsBusinessSort ->
                selectedSort.value = nextSort
            }
        }
        StatisticsBusinessTableHeader(
            dimension = dimension,
            selectedSort = sort,
            onSortSelected = onSortSelect,
            stacked = adaptiveMetricsLayout
        )
    }
}
