/*
 * Pairs a horizontal fraction with a vertical ratio, both stored as Float values.
 */
package com.belretix.selfmediastats.ui

internal data class AnnualChartPoint(
    val xFraction: Float,
    val yRatio: Float,
)
