/*
 * Supplies the composable item content for a lazy list of deals, rendering each index as a
 * RecycleBinDealRow whose restore and delete actions call back with that deal.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal

internal class RecycleBinItemContent(
    private val items: List<Deal>,
    private val onRestore: (Deal) -> Unit,
    private val onPermanentDelete: (Deal) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items, or the list lookup throws.
        val deal = items[index]
        RecycleBinDealRow(
            deal = deal,
            onRestore = { onRestore(deal) },
            onPermanentDelete = { onPermanentDelete(deal) },
        )
    }
}
