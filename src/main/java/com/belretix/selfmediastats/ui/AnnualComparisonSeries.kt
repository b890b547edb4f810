/*
 * Holds month keys, current and previous lists of Double values, and a previous-availability flag.
 */
package com.belretix.selfmediastats.ui

data class AnnualComparisonSeries(
    val monthKeys: List<String>,
    val current: List<Double>,
    val previous: List<Double>,
    val previousAvailable: Boolean,
)
