/*
 * One named row of annual business totals, with monthly metrics for the current and previous
 * periods.
 */
package com.belretix.selfmediastats.ui

data class AnnualBusinessBreakdownRow(
    val name: String,
    val expectedIncome: Double,
    val orderCount: Int,
    val nonBarterOrderCount: Int,
    val averageUnitPrice: Double,
    val currentMonths: List<AnnualBusinessMonthMetric>,
    val previousMonths: List<AnnualBusinessMonthMetric>,
)
