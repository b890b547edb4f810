/*
 * Holds one day's label with its received amount total and a count.
 */
package com.belretix.selfmediastats.domain

data class DailyRevenue(
    val day: String,
    val receivedAmount: Double,
    val count: Int,
)
