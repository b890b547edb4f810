package com.belretix.selfmediastats.ui

/**
 * Shared with the other files of the statistics screens, which see and build it.
 */
data class PeriodIncomeSummary(
    val orderIncome: Double,
    val actualIncome: Double,
    val orderCount: Int,
    val averageActualIncome: Double,
)
