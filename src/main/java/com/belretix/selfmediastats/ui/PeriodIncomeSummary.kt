package com.belretix.selfmediastats.ui

/**
 * Private at top level, so only code in this file can see or build it.
 */
private data class PeriodIncomeSummary(
    val orderIncome: Double,
    val actualIncome: Double,
    val orderCount: Int,
    val averageActualIncome: Double,
)
