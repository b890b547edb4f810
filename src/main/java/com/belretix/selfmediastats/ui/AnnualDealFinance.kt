package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.FinanceSnapshot

/**
 * This class is private at file level, so only code in this file can use it.
 */
private data class AnnualDealFinance(
    val deal: Deal,
    val snapshot: FinanceSnapshot,
    val expectedIncome: Double,
    val cumulativeReceipt: Double,
)
