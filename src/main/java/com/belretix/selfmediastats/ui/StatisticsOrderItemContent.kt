/*
 * Renders the lazy-list row at an index from items, using data's metric and a click action for
 * that row's deal.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.data.Deal

internal class StatisticsOrderItemContent(
    private val items: List<StatisticsOrderDrilldownItem>,
    private val data: StatisticsOrderDrilldownData,
    private val onDealClick: (Deal) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        val metric = data.metric
        // Keyed remember reuses one action object until the callback or the item changes.
        val onClick = remember(onDealClick, item) { DealClickAction(onDealClick, item) }
        StatisticsOrderRow(item, metric, onClick)
    }
}
