/*
 * Bundles a Deal and its FinanceSnapshot with expected income and cumulative receipt amounts held
 * as Double values.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal data class SelectedMonthlyDealFinance(
    val deal: Deal,
    val snapshot: FinanceSnapshot,
    val expectedIncome: Double,
    val cumulativeReceipt: Double
)
