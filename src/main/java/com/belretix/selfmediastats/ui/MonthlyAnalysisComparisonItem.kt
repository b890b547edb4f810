/*
 * Hands the month comparison held by the given analysis to MonthComparisonSection, which does all
 * the drawing; this class only adapts it to invoke.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.MonthlyAnalysis

internal class MonthlyAnalysisComparisonItem(
    private val analysis: MonthlyAnalysis,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        MonthComparisonSection(analysis.monthComparison)
    }
}
