/*
 * Pairs a name with an amount and a share, both stored as Double values.
 */
package com.belretix.selfmediastats.ui

data class AnnualStatisticsComposition(
    val name: String,
    val amount: Double,
    val share: Double,
)
