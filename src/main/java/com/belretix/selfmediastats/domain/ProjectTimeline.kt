/*
 * Infers a deal's workflow stage from its cooperation, deadline and settlement instants relative
 * to now. inferTimelineStage picks the latest stage whose instant has passed and never returns a
 * stage with a lower ordinal than the current one, so inference only moves forward, and Archived
 * is returned unchanged. The Deal extensions skip inference when the stored stage is a manual
 * value, and canRollbackTimelineStage builds on inferredTimelineStage.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import java.time.Instant
import java.time.ZoneId

fun inferTimelineStage(
    currentStage: ProjectStage,
    cooperationAt: Instant?,
    deadlineAt: Instant?,
    settlementAt: Instant?,
    now: Instant = Instant.now()
): ProjectStage {
    if (currentStage == ProjectStage.Archived) return ProjectStage.Archived
    val inferredStage = when {
        // An instant equal to now counts as reached. Settlement is checked first, so it wins when
        // several instants have passed.
        settlementAt != null && !settlementAt.isAfter(now) -> ProjectStage.Payment
        deadlineAt != null && !deadlineAt.isAfter(now) -> ProjectStage.ExecutionCompleted
        cooperationAt != null && !cooperationAt.isAfter(now) -> ProjectStage.InProgress
        else -> ProjectStage.Confirmed
    }
    return if (currentStage.ordinal <= inferredStage.ordinal) inferredStage else currentStage
}

fun Deal.inferredTimelineStage(
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault()
): ProjectStage {
    if (ProjectStage.isManualStorageValue(workflowStage)) return ProjectStage.fromStorage(workflowStage)
    val currentStage = ProjectStage.fromStorage(workflowStage)
    val inferredStage = inferTimelineStage(
        currentStage = currentStage,
        cooperationAt = cooperationAt,
        deadlineAt = deadlineAt,
        settlementAt = workflowSettlementInstant(zoneId),
        now = now
    )
    return if (currentStage.ordinal <= inferredStage.ordinal) inferredStage else currentStage
}

fun Deal.workflowStageAfterTimelineEdit(
    cooperationAt: Instant?,
    deadlineAt: Instant?,
    settlementAt: Instant?,
    now: Instant = Instant.now()
): String {
    // Manual values are returned exactly as stored.
    if (ProjectStage.isManualStorageValue(workflowStage)) return workflowStage
    return inferTimelineStage(
        currentStage = ProjectStage.fromStorage(workflowStage),
        cooperationAt = cooperationAt,
        deadlineAt = deadlineAt,
        settlementAt = settlementAt,
        now = now
    ).storageValue
}

fun Deal.canRollbackTimelineStage(
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault()
): Boolean {
    val currentStage = ProjectStage.fromStorage(workflowStage)
    val inferredStage = inferredTimelineStage(now, zoneId)
    // Rollback is offered only when the stored stage equals an inferred stage beyond Confirmed.
    return inferredStage != ProjectStage.Confirmed && currentStage == inferredStage
}
