package com.belretix.selfmediastats.domain

// 此文件作用：定义带合作条目总数和确认收款语义的月度收入统计数据。
data class MonthlyRevenue(
    val month: String,
    val amount: Double,
    val receivedAmount: Double,
    val count: Int,
    val cooperationCount: Int = count,
    val confirmedReceivedAmount: Double = receivedAmount,
    val pendingAmount: Double = 0.0
)
