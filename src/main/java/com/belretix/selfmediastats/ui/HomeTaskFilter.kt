/*
 * Lists the home screen's task filters, each carrying a title string; Default selects Unarchived.
 */
package com.belretix.selfmediastats.ui

enum class HomeTaskFilter(
    val emptyTitle: String
) {
    Unarchived(
        emptyTitle = "暂无未归档商单"
    ),
    InProgress(
        emptyTitle = "暂无进行中的商单"
    ),
    PendingPayment(
        emptyTitle = "暂无待收款商单"
    );

    companion object {
        val Default = Unarchived
    }
}
