/*
 * Groups balance, check-in state, tasks, products and ledger entries into one value, with every
 * field defaulting to empty.
 */
package com.belretix.selfmediastats.points

data class PointsSummary(
    val balance: PointsBalance = PointsBalance(),
    val checkIn: PointsCheckIn = PointsCheckIn(),
    val tasks: List<PointsTask> = emptyList(),
    val products: List<PointsProduct> = emptyList(),
    val ledger: List<PointsLedgerItem> = emptyList(),
)
