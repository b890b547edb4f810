package com.belretix.selfmediastats.ui

/**
 * Properties are read-only, so copy() changes a field, and equal values make two instances equal.
 * The paid counts, average expected income and the breakdown, profit and daily lists default to
 * zero or empty, so callers may omit them.
 */
data class MonthlyStatisticsPresentation(
    val monthlyInflow: Double,
    val currentMonthOrderReceipt: Double,
    val historicalOrderReceipt: Double,
    val dealAmount: Double,
    val dealCount: Int,
    val receivedDealCount: Int,
    val completedDealCount: Int,
    val paidDealCount: Int = 0,
    val fullyPaidDealCount: Int = 0,
    val expectedNetAmount: Double,
    val averageExpectedIncome: Double = 0.0,
    val receivedAmount: Double,
    val pendingAmount: Double,
    val totalCostAmount: Double,
    val totalCostRatio: Double,
    val rebateCostAmount: Double,
    val rebateCostRatio: Double,
    val commissionCostAmount: Double,
    val commissionCostRatio: Double,
    val otherCostAmount: Double,
    val otherCostRatio: Double,
    val currentBrandCount: Int,
    val repeatBrandCount: Int,
    val repeatOrderAmount: Double,
    val repeatOrderShare: Double,
    val platformComposition: List<MonthlyStatisticsComposition>,
    val brandComposition: List<MonthlyStatisticsComposition>,
    val platformBreakdown: List<MonthlyBusinessBreakdownRow> = emptyList(),
    val brandBreakdown: List<MonthlyBusinessBreakdownRow> = emptyList(),
    val profitComposition: List<MonthlyStatisticsComposition> = emptyList(),
    val dailyInflow: List<MonthlyStatisticsDailyInflow> = emptyList(),
)
