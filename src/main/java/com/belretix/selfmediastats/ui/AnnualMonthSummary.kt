/*
 * Records one month key with its receipt amount and its count of confirmed orders.
 */
package com.belretix.selfmediastats.ui

data class AnnualMonthSummary(
    val monthKey: String,
    val receiptAmount: Double,
    val confirmedOrderCount: Int,
)
