/*
 * One named pie slice with its amount and its share value.
 */
package com.belretix.selfmediastats.ui

data class AnnualBusinessPieSlice(
    val name: String,
    val amount: Double,
    val share: Double,
)
