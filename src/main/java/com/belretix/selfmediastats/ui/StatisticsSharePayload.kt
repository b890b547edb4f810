/*
 * Carries the text and figures for a shared statistics summary: a headline amount, order and
 * pending income, an order count, an average and a ranked breakdown list.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.domain.CategoryBreakdown

data class StatisticsSharePayload(
    val title: String,
    val subtitle: String,
    val primaryLabel: String,
    val primaryAmount: Double,
    val orderIncome: Double,
    val pendingIncome: Double,
    val orderCount: Int,
    val averageLabel: String,
    val averageAmount: Double,
    val topItems: List<CategoryBreakdown>,
    val orderIncomeLabel: String = "订单收入",
    val pendingIncomeLabel: String = "待收入",
    val rankingTitle: String = "品牌收入排行榜",
)
