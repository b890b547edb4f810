package com.belretix.selfmediastats.ui

/**
 * File-private, so only code in this file can build or read it.
 */
private data class HistoricalAnnualYear(
    val year: String,
    val presentation: AnnualStatisticsPresentation,
    val receiptAmount: Double
)
