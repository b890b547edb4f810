package com.belretix.selfmediastats.ui

/**
 * Private, so visible only in this file; pairs expected with received amounts.
 */
private data class StatisticsDealFinance(
    val expectedIncome: Double,
    val receivedAmount: Double
)
