/*
 * Turns a deal's inferred timeline stage and dates into workflow view data: a flow card with
 * progress and overdue or due-soon flags, step markers, action and stage labels, a delivery
 * countdown, and a ranked workbench summary. Dates resolve to instants in the given zone, and
 * manual stage changes rewrite the stored stage and clear the archive time.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/**
 * One label per DealFlowStage in sort order, so sort minus one indexes this list.
 */
private val flowStepLabels = listOf("项目确认", "执行", "交付", "收款", "归档")

fun Deal.toFlowCard(
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
): DealFlowCard {
    val stage = DealFlowStage.fromProjectStage(inferredTimelineStage(now = now, zoneId = zoneId))
    val deadline = workflowDeadlineInstant(zoneId)
    // Only confirmed and in-progress deals can be overdue or due soon; later stages carry neither
    // flag whatever their deadline.
    val isOpen = stage == DealFlowStage.Confirmed || stage == DealFlowStage.InProgress
    val isOverdue = isOpen && deadline?.isBefore(now) == true
    // Due soon means a deadline within the next seven days, both ends inclusive, so a deadline
    // exactly at now is due soon, not overdue.
    val isDueSoon = isOpen &&
        deadline != null &&
        !deadline.isBefore(now) &&
        !deadline.isAfter(now.plus(Duration.ofDays(7)))

    return DealFlowCard(
        deal = this,
        stage = stage,
        progress = stage.sort.toFloat() / DealFlowStage.entries.size,
        nextAction = nextActionFor(this),
        isOverdue = isOverdue,
        isDueSoon = isDueSoon,
    )
}

fun flowStepsFor(deal: Deal): List<FlowStep> {
    // Uses the default clock and zone; e.g. Payment gives index 3, so the first three steps are
    // done and the fourth is current.
    val currentIndex = DealFlowStage.fromProjectStage(deal.inferredTimelineStage()).sort - 1
    return flowStepLabels.mapIndexed { index, label ->
        FlowStep(label, index < currentIndex, index == currentIndex)
    }
}

fun nextActionFor(deal: Deal): String = when (deal.inferredTimelineStage()) {
    ProjectStage.Confirmed -> "开始执行"
    ProjectStage.InProgress -> "完成执行"
    // With nothing received after execution, the next action goes straight to archiving instead of
    // recording payment.
    ProjectStage.ExecutionCompleted -> if (deal.effectiveReceivedAmount <= 0.0) "归档" else "记录收款"
    ProjectStage.Payment -> if (deal.hasCashReceipt()) "归档" else "记录收款"
    ProjectStage.Archived -> ""
}

fun Deal.isPublishedForFlow(): Boolean {
    // An explicit pending-publish status wins over a filled publish URL.
    if (orderStatus == "待发布") return false
    return !publishUrl.isNullOrBlank() || orderStatus == "已发布"
}

fun Deal.isWorkflowComplete(): Boolean = inferredTimelineStage() == ProjectStage.Archived

fun Deal.withManualWorkflowStage(targetStage: ProjectStage): Deal {
    // Archived is rejected with IllegalArgumentException; the archive time is cleared so the deal
    // leaves the archive.
    require(targetStage != ProjectStage.Archived) { "人工阶段不能直接设为归档" }
    return copy(
        archivedAt = null,
        workflowStage = targetStage.manualStorageValue,
    )
}

/**
 * 仅对已归档的项目生效：回到指定人工阶段并清空归档相关记录。
 */
fun Deal.restoredToWorkflowStage(targetStage: ProjectStage): Deal {
    // Checks the stored stage, not the inferred one; deals not stored as archived come back
    // unchanged.
    if (projectStage() != ProjectStage.Archived) return this
    return withManualWorkflowStage(targetStage)
}

fun Deal.restoredToActiveWorkflow(): Deal = restoredToWorkflowStage(ProjectStage.InProgress)

fun activeWorkflowLabel(deal: Deal): String = when (deal.inferredTimelineStage()) {
    ProjectStage.Confirmed -> "待确认"
    ProjectStage.InProgress -> "执行中"
    ProjectStage.ExecutionCompleted -> "交付完成（待收款）"
    ProjectStage.Payment -> "收款阶段"
    ProjectStage.Archived -> "已归档"
}

fun Deal.workflowDeadlineInstant(
    zoneId: ZoneId = ZoneId.systemDefault(),
): Instant? {
    // An explicit instant wins; a bare date means 23:59 of that day in the given zone.
    return deadlineAt ?: deadlineDate
        ?.atTime(LocalTime.of(23, 59))
        ?.atZone(zoneId)
        ?.toInstant()
}

fun Deal.workflowSettlementInstant(
    zoneId: ZoneId = ZoneId.systemDefault(),
): Instant? {
    // Unlike the deadline, a settlement date resolves to the last instant of its day.
    return settlementAt ?: settlementDate
        ?.atTime(LocalTime.MAX)
        ?.atZone(zoneId)
        ?.toInstant()
}

fun deliveryCountdownStateFor(
    deal: Deal,
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
): DeliveryCountdownState {
    // Falls back from deadline to publish date at 23:59, then settlement, then three days after
    // creation, so a countdown always exists.
    val deliveryDeadline = deal.workflowDeadlineInstant(zoneId)
        ?: deal.publishDate?.atTime(LocalTime.of(23, 59))?.atZone(zoneId)?.toInstant()
        ?: deal.workflowSettlementInstant(zoneId)
        ?: deal.createdAt.plus(Duration.ofDays(3))
    // Exactly at the deadline the deal is not yet overdue and the countdown reads zero.
    val overdue = now.isAfter(deliveryDeadline)
    val totalMinutes = (if (overdue) {
        Duration.between(deliveryDeadline, now)
    } else {
        Duration.between(now, deliveryDeadline)
    }).toMinutes().coerceAtLeast(0)
    // E.g. 1565 minutes gives days 01, hours 02, minutes 05; days may exceed two digits.
    return DeliveryCountdownState(
        deliveryAt = deliveryDeadline,
        days = (totalMinutes / (24 * 60)).toString().padStart(2, '0'),
        hours = ((totalMinutes % (24 * 60)) / 60).toString().padStart(2, '0'),
        minutes = (totalMinutes % 60).toString().padStart(2, '0'),
        isAfterDelivery = overdue,
    )
}

fun buildWorkbenchSummary(
    deals: List<Deal>,
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
    maxBlockers: Int = Int.MAX_VALUE,
): WorkbenchSummary {
    val activeDeals = deals.filter { !it.isWorkflowComplete() }
    // Sorted by rank, then earliest deadline with missing deadlines last, then most recently
    // updated first.
    val blockers = activeDeals
        .map { it.toFlowCard(now, zoneId) }
        .sortedWith(
            compareBy<DealFlowCard> { flowRank(it) }
                .thenBy { it.deal.workflowDeadlineInstant(zoneId) ?: Instant.MAX }
                .thenByDescending { it.deal.updatedAt },
        )
    // Counts use every active card; only the returned list is cut to maxBlockers.
    val dueSoonCount = blockers.count { it.isDueSoon }
    val overdueCount = blockers.count { it.isOverdue }
    // Received total spans all deals, archived included; the other sums cover active deals only.
    val receivedTotal = deals.filter { it.hasCashReceipt() }.sumOf { it.effectiveReceivedAmount }
    val incomeTotal = activeDeals.sumOf { it.effectiveReceivedAmount }
    val pendingIncomeTotal = activeDeals
        .filter { it.isAwaitingCashReceipt() }
        .sumOf { it.effectiveReceivedAmount }
    val completedDeliveryCount = blockers.count {
        it.stage == DealFlowStage.ExecutionCompleted || it.stage == DealFlowStage.Payment
    }

    return WorkbenchSummary(
        expectedReceived = incomeTotal,
        totalOrderAmount = activeDeals.sumOf { it.amount },
        inProgressCount = activeDeals.size,
        dueWithinSevenDaysCount = dueSoonCount,
        overdueCount = overdueCount,
        settledReceived = receivedTotal,
        unsettledAmount = pendingIncomeTotal,
        pendingPublishCount = 0,
        pendingPaymentCount = completedDeliveryCount,
        blockers = blockers.take(maxBlockers),
    )
}

/**
 * 工作台待办主排序：逾期 → 7 天临期 → 确认/执行中 → 已交付待收款 → 其他。
 */
private fun flowRank(card: DealFlowCard): Int = when {
    // toFlowCard sets overdue and due-soon only for open stages, so its cards at ranks 0 and 1 are
    // always confirmed or in progress.
    card.isOverdue -> 0
    card.isDueSoon -> 1
    card.stage == DealFlowStage.Confirmed || card.stage == DealFlowStage.InProgress -> 2
    card.stage == DealFlowStage.ExecutionCompleted -> 3
    else -> 4
}

private fun Deal.projectStage(): ProjectStage = ProjectStage.fromStorage(workflowStage)
