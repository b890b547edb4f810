/*
 * Holds precomputed money totals, deal counts by status and deadline, and the blocking
 * DealFlowCards; it does no calculation itself.
 */
package com.belretix.selfmediastats.domain

data class WorkbenchSummary(
    val expectedReceived: Double,
    val totalOrderAmount: Double,
    val inProgressCount: Int,
    val dueWithinSevenDaysCount: Int,
    val overdueCount: Int,
    val settledReceived: Double,
    val unsettledAmount: Double,
    val pendingPublishCount: Int,
    val pendingPaymentCount: Int,
    val blockers: List<DealFlowCard>,
)
