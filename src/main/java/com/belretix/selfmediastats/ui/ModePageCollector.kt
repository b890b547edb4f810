/*
 * Turns (page, isScroll) pairs from a pager flow into mode selections. The pair values, the
 * pending programmatic target and the latest selected mode and callback are read through Compose
 * state, so each emission sees current values.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.enums.EnumEntries
import kotlinx.coroutines.flow.FlowCollector

private class ModePageCollector(
    private val modes: EnumEntries<StatisticsMode>,
    private val programmaticTargetPage: MutableState<Int?>,
    private val latestSelectedMode: State<StatisticsMode>,
    private val latestOnModeSelected: State<(StatisticsMode) -> Unit>
) : FlowCollector<Pair<Int, Boolean>> {
    override suspend fun emit(value: Pair<Int, Boolean>) {
        val (page, isScroll) = value
        // The callback fires only when scrolling has stopped, no programmatic target is pending
        // and the page differs from the current mode. The page index is used directly as the enum
        // index, e.g. page 1 selects modes[1].
        if (!isScroll && programmaticTargetPage.value == null && page != latestSelectedMode.value.ordinal) latestOnModeSelected.value(
            modes[page]
        )
    }
}
