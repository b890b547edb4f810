package com.belretix.selfmediastats.ui

/**
 * Internal, so code in other files of this module can see and build it.
 */
internal data class PeriodIncomeSummary(
    val orderIncome: Double,
    val actualIncome: Double,
    val orderCount: Int,
    val averageActualIncome: Double,
)
