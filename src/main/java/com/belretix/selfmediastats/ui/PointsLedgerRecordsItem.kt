/*
 * Renders an already filtered list of ledger records as one lazy list item, with the section
 * header turned off.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.points.PointsLedgerItem

internal class PointsLedgerRecordsItem(
    private val filteredRecords: List<PointsLedgerItem>,
    private val sidePadding: Dp
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope) {
        // Only the top spacing goes through the modifier; the side spacing is passed as
        // horizontalPadding.
        PointsRecordsSection(
            records = filteredRecords,
            horizontalPadding = sidePadding,
            showHeader = false,
            modifier = Modifier.padding(top = 16.dp)
        )
    }
}
