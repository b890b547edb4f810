/*
 * Wraps DailyTrendSection as an invokable item, passing the whole monthly analysis rather than one
 * field, so which fields get charted is decided there.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.MonthlyAnalysis

internal class MonthlyAnalysisDailyTrendItem(
    private val analysis: MonthlyAnalysis,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        DailyTrendSection(analysis = analysis)
    }
}
