/*
 * Decides whether a deal fits an order-history preset by checking year, then stage filter, then
 * the due-soon flag, returning false at the first check that fails.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.DealFlowStage
import com.belretix.selfmediastats.domain.toFlowCard
import java.time.Instant
import java.time.ZoneId

internal fun orderHistoryMatches(
    deal: Deal,
    preset: OrderHistoryPreset,
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault()
): Boolean {
    val card = deal.toFlowCard(now, zoneId)
    // The year comes from cooperationAt in the given zone, else the first four characters of
    // acceptedMonth when it has at least four, else the year of createdAt; a three-character
    // acceptedMonth falls through to createdAt.
    val yearKey = deal.cooperationAt?.atZone(zoneId)?.year?.toString() ?: deal.acceptedMonth?.takeIf { it.length >= 4 }?.take(4) ?: deal.createdAt.atZone(zoneId).year.toString()

    // A null preset year skips this check.
    if (preset.year != null && yearKey != preset.year) return false

    val filterMatches = when (preset.filter) {
        HistoryFilter.All -> true
        HistoryFilter.InProgress -> card.stage != DealFlowStage.Archived
        HistoryFilter.Completed -> card.stage == DealFlowStage.Archived
        // Pending payment covers both the ExecutionCompleted and Payment stages.
        HistoryFilter.PendingPayment -> {
            card.stage == DealFlowStage.ExecutionCompleted || card.stage == DealFlowStage.Payment
        }
    }
    if (!filterMatches) return false

    if (preset.dueWithinSevenDaysOnly && !card.isDueSoon) return false

    return true
}
