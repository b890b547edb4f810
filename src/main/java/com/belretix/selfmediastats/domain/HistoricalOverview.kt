/*
 * Aggregates income totals, confirmed orders and YearReport entries.
 */
package com.belretix.selfmediastats.domain

data class HistoricalOverview(
    val totalOrderIncome: Double,
    val totalActualIncome: Double,
    val totalExpectedActualIncome: Double = totalActualIncome,
    val totalConfirmedOrders: Int,
    val years: List<YearReport>,
)
