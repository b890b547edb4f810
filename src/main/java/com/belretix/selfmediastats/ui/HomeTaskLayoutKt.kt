/*
 * Splits deals into the home screen's three task sections and rotates a card stack.
 * partitionHomeTasks keeps the input order: unarchived holds every deal whose flow-card stage is
 * not Archived, and inProgress and pendingPayment are both filtered from that list, so each is a
 * subset of it. A deal's stage is recomputed through toFlowCard for each section it is tested in.
 */
@file:JvmName("HomeTaskLayoutKt")

package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.DealFlowStage
import com.belretix.selfmediastats.domain.ProjectFinance
import com.belretix.selfmediastats.domain.isBarterDeal
import com.belretix.selfmediastats.domain.toFlowCard
import java.time.Instant
import java.time.ZoneId

fun partitionHomeTasks(
    deals: List<Deal>,
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
    receipts: List<Receipt> = emptyList(),
    template: LedgerTemplate = LedgerTemplate.SelfMedia
): HomeTaskSections {
    val settlementStages = setOf(
        DealFlowStage.ExecutionCompleted,
        DealFlowStage.Payment
    )
    // Receipts are matched to deals by projectUuid; a deal with no receipts is given an empty
    // list.
    val receiptsByDealUuid = receipts.groupBy { it.projectUuid }
    val unarchived = deals.filter { deal ->
        deal.toFlowCard(
            now = now,
            zoneId = zoneId
        ).stage != DealFlowStage.Archived
    }
    val inProgress = unarchived.filter { deal ->
        deal.toFlowCard(
            now = now,
            zoneId = zoneId
        ).stage == DealFlowStage.InProgress
    }
    val pendingPayment = unarchived.filter { deal ->
        val stage = deal.toFlowCard(
            now = now,
            zoneId = zoneId
        ).stage
        // Only deals in ExecutionCompleted or Payment reach the finance check, because the stage
        // test runs first and short-circuits.
        stage in settlementStages &&
            deal.hasOutstandingCashPayment(
                template = template,
                receipts = receiptsByDealUuid[deal.projectUuid].orEmpty()
            )
    }

    return HomeTaskSections(
        unarchived = unarchived,
        inProgress = inProgress,
        pendingPayment = pendingPayment
    )
}

/**
 * Barter deals and deals whose settlementStatus equals the literal marker are never pending;
 * otherwise a positive pendingAmount from ProjectFinance decides.
 */
private fun Deal.hasOutstandingCashPayment(
    template: LedgerTemplate,
    receipts: List<Receipt>
): Boolean {
    if (isBarterDeal()) return false
    if (settlementStatus == "是") return false
    return ProjectFinance.calculate(
        project = this,
        template = template,
        receipts = receipts
    ).pendingAmount > 0.0
}

fun <T> rotateHomeTaskStack(
    items: List<T>,
    currentIndex: Int
): List<T> {
    // Returning early on an empty list also keeps mod from dividing by zero.
    if (items.isEmpty()) return emptyList()

    // mod keeps the index in 0 until size even when negative: with [a, b, c, d], 5 gives 1 and
    // yields [b, c, d, a], while -1 gives 3 and yields [d, a, b, c].
    val normalizedIndex = currentIndex.mod(items.size)
    return items.drop(normalizedIndex) + items.take(normalizedIndex)
}
