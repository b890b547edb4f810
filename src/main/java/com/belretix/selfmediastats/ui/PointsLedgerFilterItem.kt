/*
 * Shows the ledger filter bar as a lazy list item. It reads the current filter from a shared
 * MutableState and writes the chosen filter back, which recomposes every reader of that state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class PointsLedgerFilterItem(
    private val sidePadding: Dp,
    private val filterState: MutableState<PointsLedgerFilter>
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope) {
        PointsLedgerFilterBar(
            filter = filterState.value,
            onFilterSelected = remember {
                val result: (PointsLedgerFilter) -> Unit = { next: PointsLedgerFilter ->
                    filterState.value = next
                }
                result
            },
            modifier = Modifier.padding(start = sidePadding, top = 16.dp, end = sidePadding)
        )
    }
}
