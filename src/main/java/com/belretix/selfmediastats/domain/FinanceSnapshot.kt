/*
 * Groups finance amounts; each defaults to 0.0, so FinanceSnapshot() yields an all-zero snapshot.
 */
package com.belretix.selfmediastats.domain

data class FinanceSnapshot(
    val rebateAmount: Double = 0.0,
    val commissionAmount: Double = 0.0,
    val otherCostAmount: Double = 0.0,
    val totalCost: Double = 0.0,
    val netAmount: Double = 0.0,
    val receivedAmount: Double = 0.0,
    val pendingAmount: Double = 0.0,
)
