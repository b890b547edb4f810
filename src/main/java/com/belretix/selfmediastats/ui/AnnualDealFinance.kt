/*
 * Bundles a Deal and a FinanceSnapshot with two Double amounts, expected income and cumulative
 * receipt, in one value.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal data class AnnualDealFinance(
    val deal: Deal,
    val snapshot: FinanceSnapshot,
    val expectedIncome: Double,
    val cumulativeReceipt: Double,
)
