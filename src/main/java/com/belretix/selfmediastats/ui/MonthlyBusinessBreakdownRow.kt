/*
 * Holds one named business's monthly income, order counts and average unit price.
 */
package com.belretix.selfmediastats.ui

data class MonthlyBusinessBreakdownRow(
    val name: String,
    val expectedIncome: Double,
    val orderCount: Int,
    val paidOrderCount: Int,
    val averageUnitPrice: Double
)
