/*
 * Renders the secondary breakdown of a monthly analysis under a fixed title, passing the list
 * straight to BreakdownSection without filtering or sorting.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.MonthlyAnalysis

internal class MonthlyAnalysisBreakdownItem(
    private val analysis: MonthlyAnalysis,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        BreakdownSection(title = "类型构成", items = analysis.secondaryBreakdown)
    }
}
