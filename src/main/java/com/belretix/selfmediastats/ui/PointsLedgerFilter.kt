/*
 * Ledger filter tabs, each carrying its own display label text.
 */
package com.belretix.selfmediastats.ui

enum class PointsLedgerFilter(val label: String) {
    All("全部"),
    Income("积分收入"),
    Expense("积分支出"),
}
