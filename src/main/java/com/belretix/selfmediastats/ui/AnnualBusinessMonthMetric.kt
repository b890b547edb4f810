/*
 * Business figures for one month key, with the same fields as a breakdown row's totals.
 */
package com.belretix.selfmediastats.ui

data class AnnualBusinessMonthMetric(
    val monthKey: String,
    val expectedIncome: Double,
    val orderCount: Int,
    val nonBarterOrderCount: Int,
    val averageUnitPrice: Double,
)
