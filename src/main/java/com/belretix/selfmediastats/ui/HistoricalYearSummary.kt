/*
 * Holds one year's receipt total and confirmed order count, keyed by year string.
 */
package com.belretix.selfmediastats.ui

data class HistoricalYearSummary(
    val year: String,
    val receiptAmount: Double,
    val confirmedOrderCount: Int,
)
