/*
 * Lazy-list entry that shows the number of order details derived from the report, recomputed on
 * each recomposition since nothing is remembered, and forwards taps to onViewOrderDetails.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.PeriodReport

internal class MonthlyOrderEntryItem(
    private val report: PeriodReport,
    private val onViewOrderDetails: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MonthReportOrderEntry(monthReportOrderDetails(report).size, onViewOrderDetails)
    }
}
