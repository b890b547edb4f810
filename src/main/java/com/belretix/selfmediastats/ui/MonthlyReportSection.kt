/*
 * Lists the four monthly report sections, each with its display label.
 */
package com.belretix.selfmediastats.ui

enum class MonthlyReportSection(val label: String) {
    Inflow("回款"),
    Orders("订单"),
    Profit("利润"),
    Brand("品牌")
}
