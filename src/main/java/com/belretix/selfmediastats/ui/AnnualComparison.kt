/*
 * Holds current and previous totals and a flag for whether the previous value is available.
 */
package com.belretix.selfmediastats.ui

data class AnnualComparison(
    val current: Double,
    val previous: Double,
    val previousAvailable: Boolean,
)
