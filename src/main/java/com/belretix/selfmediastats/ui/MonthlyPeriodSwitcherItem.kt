/*
 * Lazy-list entry holding the month switcher; the 上月 and 下月 controls get previousMonthNav and
 * nextMonthNav respectively but share the single onMonthSelected callback.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MonthlyPeriodSwitcherItem(
    private val previousMonthNav: String,
    private val onMonthSelected: (String) -> Unit,
    private val nextMonthNav: String
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        PeriodSwitcher("上月", previousMonthNav, onMonthSelected, "下月", nextMonthNav, onMonthSelected)
    }
}
