/*
 * Draws one breakdown row inside a constrained box. The stacked metrics layout is chosen from the
 * box width and the font scale, and the row is clickable only when it is interactive.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity

// 子行
internal class StatisticsBusinessBreakdownLazyRowContent(
    private val dimension: AnnualBusinessDimension,
    private val row: AnnualBusinessBreakdownRow,
    private val interactive: Boolean,
    private val onRowClick: (String) -> Unit
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(box: BoxWithConstraintsScope) {
        val adaptiveMetricsLayout = annualUsesAdaptiveLayout(
            maxWidth = box.maxWidth,
            fontScale = LocalDensity.current.fontScale
        )
        // The click lambda is remembered per callback and row, so it keeps its identity across
        // recompositions; rows that are not interactive pass null as onClick instead.
        val onClick = if (interactive) remember(
            onRowClick,
            row
        ) { { onRowClick(row.name) } } else null
        StatisticsBusinessTableRow(
            dimension = dimension,
            row = row,
            stacked = adaptiveMetricsLayout,
            onClick = onClick
        )
    }
}
