/*
 * Holds a shared maximum value and two point lists, current and previous, for an annual chart.
 */
package com.belretix.selfmediastats.ui

internal data class AnnualChartGeometry(
    val sharedMax: Double,
    val current: List<AnnualChartPoint>,
    val previous: List<AnnualChartPoint>,
)
