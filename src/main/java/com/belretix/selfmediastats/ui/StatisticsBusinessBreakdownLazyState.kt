/*
 * Bundles the current sort, the rows sorted for it, and the callback that changes the sort.
 */
package com.belretix.selfmediastats.ui

internal data class StatisticsBusinessBreakdownLazyState(
    val selectedSort: StatisticsBusinessSort,
    val sortedRows: List<AnnualBusinessBreakdownRow>,
    val onSortSelected: (StatisticsBusinessSort) -> Unit,
)
