/*
 * Holds one named part of a monthly total, with its amount and share.
 */
package com.belretix.selfmediastats.ui

data class MonthlyStatisticsComposition(
    val name: String,
    val amount: Double,
    val share: Double
)
