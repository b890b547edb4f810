package com.belretix.selfmediastats.domain

// 此文件作用：定义月度统计洞察所需的数据模型。
data class MonthlyAnalysis(
    val month: String,
    val amount: Double,
    val receivedAmount: Double,
    val rebateAmount: Double,
    val platformCommissionAmount: Double,
    val otherCost: Double,
    val count: Int,
    val incomeBreakdown: List<CategoryBreakdown>,
    val platformBreakdown: List<CategoryBreakdown>,
    val secondaryBreakdown: List<CategoryBreakdown>,
    val dailyTrend: List<DailyRevenue>,
    val monthComparison: List<MonthlyRevenue>,
    val incomeRanking: List<IncomeRanking>
)
