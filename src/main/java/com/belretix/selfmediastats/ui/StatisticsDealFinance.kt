package com.belretix.selfmediastats.ui

/**
 * Pairs expected with received amounts.
 */
internal data class StatisticsDealFinance(
    val expectedIncome: Double,
    val receivedAmount: Double
)
