/*
 * Holds one year's label with its total amount, received amount and count.
 */
package com.belretix.selfmediastats.domain

data class YearlyRevenue(
    val year: String,
    val amount: Double,
    val receivedAmount: Double,
    val count: Int,
)
