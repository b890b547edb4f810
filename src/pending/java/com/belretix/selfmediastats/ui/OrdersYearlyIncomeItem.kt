/*
 * Forwards the years and a caller-supplied average actual income to OrdersYearlyIncomeLineChart as
 * one lazy list item.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.YearlyRevenue

/** 全部年份订单页：年度实际收入折线图。 */
@Composable
fun LazyItemScope.OrdersYearlyIncomeItem(
    years: List<YearlyRevenue>,
    averageYearlyActualIncome: Double,
) {
    // The average is passed in, not derived from years here.
    OrdersYearlyIncomeLineChart(
        years = years,
        averageYearlyActualIncome = averageYearlyActualIncome,
    )
}
