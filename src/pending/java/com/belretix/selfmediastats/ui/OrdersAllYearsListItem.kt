/*
 * Exposes the all-years list as one lazy list item, passing years unchanged to OrdersAllYearsList.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.domain.YearlyRevenue

/** 全部年份订单页：全部年份列表。 */
@Composable
fun LazyItemScope.OrdersAllYearsListItem(
    years: List<YearlyRevenue>,
) {
    OrdersAllYearsList(years = years)
}
