package com.belretix.selfmediastats.domain

/**
 * Immutable result of one statistics pass; the platform, format and brand breakdowns share the
 * CategoryBreakdown shape.
 */
data class StatsSummary(
    val totalAmount: Double,
    val totalReceivedAmount: Double,
    val unsettledAmount: Double,
    val missingSettlementDateCount: Int,
    val yearlyRevenue: List<YearlyRevenue>,
    val monthlyRevenue: List<MonthlyRevenue>,
    val monthlyAnalyses: List<MonthlyAnalysis>,
    val platformBreakdown: List<CategoryBreakdown>,
    val formatBreakdown: List<CategoryBreakdown>,
    val brandBreakdown: List<CategoryBreakdown>
)
