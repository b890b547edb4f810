/*
 * Checks the project stage machine: manual transitions, stages inferred from dates, the archive
 * rule, and restoring an archived deal to a chosen stage. Whether receipts exist decides where
 * completion and rollback land: Payment with receipts, ExecutionCompleted without.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectWorkflowTest {
    @Test
    fun stagesAdvanceAndRollBack() {
        assertEquals(ProjectStage.InProgress, ProjectWorkflow.start(ProjectStage.Confirmed))
        assertEquals(ProjectStage.ExecutionCompleted, ProjectWorkflow.completeExecution(ProjectStage.InProgress, hasReceipts = false))
        assertEquals(ProjectStage.Payment, ProjectWorkflow.completeExecution(ProjectStage.InProgress, hasReceipts = true))
        assertEquals(ProjectStage.Payment, ProjectWorkflow.recordReceipt(ProjectStage.ExecutionCompleted))
        // Recording a receipt before execution has finished leaves the stage unchanged.
        assertEquals(ProjectStage.Confirmed, ProjectWorkflow.recordReceipt(ProjectStage.Confirmed))
        assertEquals(ProjectStage.Payment, ProjectWorkflow.rollback(ProjectStage.Archived, hasReceipts = true))
        assertEquals(ProjectStage.ExecutionCompleted, ProjectWorkflow.rollback(ProjectStage.Archived, hasReceipts = false))
        // Rollback does not go below Confirmed, while start fails on a stage it cannot advance
        // from.
        assertEquals(ProjectStage.Confirmed, ProjectWorkflow.rollback(ProjectStage.Confirmed, hasReceipts = false))
        assertTrue(runCatching { ProjectWorkflow.start(ProjectStage.InProgress) }.isFailure)
        // Dates move an automatic stage forward, never back; a manual stage ignores them.
        val now = Instant.parse("2024-06-10T00:00:00Z")
        val dated = Deal(cooperationAt = now.minusSeconds(86_400), deadlineAt = now.minusSeconds(3_600))
        // With the deadline an hour past, a deal with no stored stage is inferred as
        // ExecutionCompleted.
        assertEquals(ProjectStage.ExecutionCompleted, dated.inferredTimelineStage(now))
        // A stored "payment" is already past ExecutionCompleted, so the dates leave it there.
        assertEquals(ProjectStage.Payment, dated.copy(workflowStage = "payment").inferredTimelineStage(now))
        assertEquals(ProjectStage.InProgress, dated.copy(workflowStage = "manual_in_progress").inferredTimelineStage(now))
    }

    @Test
    fun archiveNeedsFinishedExecutionAndFullPayment() {
        // A shortfall of 0.0005 still counts as fully paid, so the comparison allows a small
        // tolerance.
        assertTrue(ProjectWorkflow.archiveEligibility(ProjectStage.Payment, 100.0, 99.9995).allowed)
        // With nothing owed, ExecutionCompleted is enough and Payment is not required.
        assertTrue(ProjectWorkflow.archiveEligibility(ProjectStage.ExecutionCompleted, 0.0, 0.0).allowed)
        val unpaid = ProjectWorkflow.archiveEligibility(ProjectStage.ExecutionCompleted, 100.0, 50.0)
        assertFalse(unpaid.allowed)
        assertEquals("项目尚未执行结束或仍有待收金额", unpaid.reason)
        // InProgress is refused even with nothing owed, because execution has not finished.
        assertFalse(ProjectWorkflow.archiveEligibility(ProjectStage.InProgress, 0.0, 0.0).allowed)
    }

    @Test
    fun restoreFromArchiveSetsManualStageAndClearsArchiveTime() {
        val archived = Deal(workflowStage = "archived", archivedAt = Instant.parse("2024-06-01T00:00:00Z"))
        val restored = archived.restoredToWorkflowStage(ProjectStage.Payment)
        // The restored stage is stored with the "manual_" prefix, so later date inference keeps
        // the stage that was chosen.
        assertEquals("manual_payment", restored.workflowStage)
        assertNull(restored.archivedAt)
        assertEquals(ProjectStage.Payment, restored.inferredTimelineStage())
        assertEquals("执行中", activeWorkflowLabel(archived.restoredToActiveWorkflow()))
        // Only a stored archive is restored; archiving by hand is refused.
        val active = Deal(workflowStage = "in_progress")
        assertSame(active, active.restoredToWorkflowStage(ProjectStage.Confirmed))
        assertTrue(runCatching { active.withManualWorkflowStage(ProjectStage.Archived) }.isFailure)
    }
}
