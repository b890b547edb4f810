/*
 * Figures an order drill-down can list, spanning pending, confirmed, received, completed, paid and
 * fully received orders.
 */
package com.belretix.selfmediastats.ui

enum class StatisticsOrderMetric {
    PendingIncome,
    ConfirmedOrders,
    ReceivedOrders,
    CurrentPeriodOrderReceipts,
    HistoricalOrderReceipts,
    ReceivedIncome,
    CompletedOrders,
    ConfirmedReceivedOrders,
    PaidOrders,
    FullyReceivedOrders
}
