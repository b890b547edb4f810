/*
 * Pairs a year label with its annual presentation and receipt amount.
 */
package com.belretix.selfmediastats.ui

internal data class HistoricalAnnualYear(
    val year: String,
    val presentation: AnnualStatisticsPresentation,
    val receiptAmount: Double
)
