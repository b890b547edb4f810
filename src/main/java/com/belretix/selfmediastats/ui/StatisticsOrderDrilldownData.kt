/*
 * Everything an order drill-down shows: its period and metric, the total, the deal rows behind it
 * and its display texts.
 */
package com.belretix.selfmediastats.ui

data class StatisticsOrderDrilldownData(
    val period: StatisticsOrderPeriod,
    val metric: StatisticsOrderMetric,
    val totalAmount: Double,
    val items: List<StatisticsOrderDrilldownItem>,
    val title: String,
    val summaryTitle: String,
    val primaryLabel: String,
    val scopeLabel: String
)
