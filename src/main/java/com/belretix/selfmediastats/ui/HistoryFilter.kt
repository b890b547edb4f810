/*
 * Status filter choices for history, each carrying its Chinese display label.
 */
package com.belretix.selfmediastats.ui

enum class HistoryFilter(val label: String) {
    All("全部"),
    InProgress("进行中"),
    Completed("已完成"),
    PendingPayment("待收款"),
}
