package com.belretix.selfmediastats.ui

/**
 * Holds historical statistics in read-only properties. As a data class, equality compares every
 * field, including each list and series. crossBreakdown may be left out, and then gets a
 * StatisticsBusinessCrossBreakdown from its no-argument constructor.
 */
data class HistoricalStatisticsPresentation(
    val yearKeys: List<String>,
    val dataYearCount: Int,
    val totalReceiptAmount: Double,
    val orderAmount: Double,
    val totalOrderCount: Int,
    val averageAnnualReceipt: Double,
    val totalExpectedIncome: Double,
    val averageExpectedIncome: Double,
    val nonBarterOrderCount: Int,
    val rebateCostAmount: Double,
    val commissionCostAmount: Double,
    val otherCostAmount: Double,
    val totalCostAmount: Double,
    val expectedProfitAmount: Double,
    val totalCostRatio: Double,
    val expectedTakeHomeRatio: Double,
    val receiptTrend: AnnualComparisonSeries,
    val orderCountTrend: AnnualComparisonSeries,
    val averageExpectedIncomeTrend: AnnualComparisonSeries,
    val profitTrend: AnnualComparisonSeries,
    val profitRateTrend: AnnualComparisonSeries,
    val profitComposition: List<AnnualStatisticsComposition>,
    val platformBreakdown: List<AnnualBusinessBreakdownRow>,
    val brandBreakdown: List<AnnualBusinessBreakdownRow>,
    val years: List<HistoricalYearSummary>,
    val crossBreakdown: StatisticsBusinessCrossBreakdown = StatisticsBusinessCrossBreakdown(),
)
