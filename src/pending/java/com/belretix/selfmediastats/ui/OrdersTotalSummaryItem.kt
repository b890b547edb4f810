/*
 * Lets a lazy list show the overall summary by forwarding totalSummary unchanged to
 * OrdersTotalSummaryGrid.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** 全部年份订单页：全部订单汇总 Grid。 */
@Composable
fun LazyItemScope.OrdersTotalSummaryItem(
    totalSummary: PeriodIncomeSummary,
) {
    OrdersTotalSummaryGrid(totalSummary = totalSummary)
}
