/*
 * Declares the app's four tabs in a fixed order, each carrying its own display label.
 */
package com.belretix.selfmediastats.ui

enum class AppTab(val label: String) {
    Home("首页"),
    Orders("订单"),
    Statistics("统计"),
    Mine("我的")
}
