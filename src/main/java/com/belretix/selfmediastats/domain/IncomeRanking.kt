/*
 * Pairs a display title and subtitle with a received amount for ranking.
 */
package com.belretix.selfmediastats.domain

data class IncomeRanking(
    val title: String,
    val subtitle: String,
    val receivedAmount: Double,
)
