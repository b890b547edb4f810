/*
 * Draws the breakdown table header inside a constrained box, taking the current sort and its
 * change callback from the shared lazy state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity

// 分项列表表头
internal class StatisticsBusinessBreakdownLazyHeaderBoxContent(
    private val dimension: AnnualBusinessDimension,
    private val state: StatisticsBusinessBreakdownLazyState
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(box: BoxWithConstraintsScope) {
        // This is worked out again on each composition, so a change in box width or font scale can
        // switch the header's metrics layout.
        val adaptiveMetricsLayout = annualUsesAdaptiveLayout(
            maxWidth = box.maxWidth,
            fontScale = LocalDensity.current.fontScale
        )
        StatisticsBusinessTableHeaderContent(
            dimension,
            state.selectedSort,
            state.onSortSelected,
            adaptiveMetricsLayout
        )
    }
}
