package com.belretix.selfmediastats.ui

/**
 * Holds one year's figures for display in read-only properties. As a data class, equals() and
 * copy() cover every field, including the lists and comparisons. crossBreakdown is the only field
 * with a default, so callers that omit it get a newly constructed
 * StatisticsBusinessCrossBreakdown.
 */
data class AnnualStatisticsPresentation(
    val year: String,
    val visibleMonthKeys: List<String>,
    val annualReceiptAmount: Double,
    val confirmedOrderReceiptAmount: Double,
    val orderAmount: Double,
    val totalOrderCount: Int,
    val averageMonthlyReceipt: Double,
    val expectedIncome: Double,
    val averageExpectedIncome: Double,
    val nonBarterOrderCount: Int,
    val paidOrderCount: Int,
    val completedOrderCount: Int,
    val fullyPaidOrderCount: Int,
    val rebateCostAmount: Double,
    val commissionCostAmount: Double,
    val otherCostAmount: Double,
    val totalCostAmount: Double,
    val expectedProfitAmount: Double,
    val totalCostRatio: Double,
    val expectedTakeHomeRatio: Double,
    val receiptComparison: AnnualComparison,
    val orderAmountComparison: AnnualComparison,
    val totalOrderCountComparison: AnnualComparison,
    val averageMonthlyReceiptComparison: AnnualComparison,
    val confirmedOrderReceiptComparison: AnnualComparison,
    val expectedIncomeComparison: AnnualComparison,
    val averageExpectedIncomeComparison: AnnualComparison,
    val paidOrderCountComparison: AnnualComparison,
    val receiptTrend: AnnualComparisonSeries,
    val orderCountTrend: AnnualComparisonSeries,
    val averageExpectedIncomeTrend: AnnualComparisonSeries,
    val profitComposition: List<AnnualStatisticsComposition>,
    val platformBreakdown: List<AnnualBusinessBreakdownRow>,
    val brandBreakdown: List<AnnualBusinessBreakdownRow>,
    val months: List<AnnualMonthSummary>,
    val crossBreakdown: StatisticsBusinessCrossBreakdown = StatisticsBusinessCrossBreakdown()
)
