/*
 * Two income views, each carrying the display label shown for it.
 */
package com.belretix.selfmediastats.ui

internal enum class HomeIncomeType(val label: String) {
    Order("订单收入"),
    Actual("实际收入"),
}
