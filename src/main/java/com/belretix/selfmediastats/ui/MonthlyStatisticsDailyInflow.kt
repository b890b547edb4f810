/*
 * Pairs a day number with its inflow amount for the month.
 */
package com.belretix.selfmediastats.ui

data class MonthlyStatisticsDailyInflow(
    val day: Int,
    val amount: Double
)
