/*
 * Item content for an indexed lazy list: it looks up the row at the given index in the captured
 * list and draws it as a table row whose click reports that row's name.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class StatisticsBusinessItemsContent(
    private val items: List<AnnualBusinessBreakdownRow>,
    private val dimension: AnnualBusinessDimension,
    private val adaptiveMetricsLayout: Boolean,
    private val onRowClick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must be below items.size.
        val row = items[index]
        val onClick = remember(onRowClick, row) { { onRowClick(row.name) } }
        StatisticsBusinessTableRow(
            dimension = dimension,
            row = row,
            stacked = adaptiveMetricsLayout,
            onClick = onClick,
        )
    }
}
