/*
 * Applies the allowed stage transitions of a project workflow and decides whether a project can be
 * archived. start and completeExecution throw IllegalArgumentException when called from any other
 * stage, while recordReceipt and rollback accept every stage.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.ProjectStage

object ProjectWorkflow {
    fun start(current: ProjectStage): ProjectStage {
        require(current == ProjectStage.Confirmed)
        return ProjectStage.InProgress
    }

    fun completeExecution(current: ProjectStage, hasReceipts: Boolean): ProjectStage {
        require(current == ProjectStage.InProgress)
        return if (hasReceipts) ProjectStage.Payment else ProjectStage.ExecutionCompleted
    }

    fun recordReceipt(current: ProjectStage): ProjectStage = when (current) {
        ProjectStage.ExecutionCompleted,
        ProjectStage.Payment -> ProjectStage.Payment
        ProjectStage.Archived -> ProjectStage.Archived
        else -> current
    }

    fun rollback(current: ProjectStage, hasReceipts: Boolean): ProjectStage = when (current) {
        ProjectStage.InProgress -> ProjectStage.Confirmed
        ProjectStage.ExecutionCompleted -> ProjectStage.InProgress
        ProjectStage.Payment -> ProjectStage.ExecutionCompleted
        // Undoing an archive returns to Payment if receipts exist, and to ExecutionCompleted
        // otherwise.
        ProjectStage.Archived -> if (hasReceipts) ProjectStage.Payment else ProjectStage.ExecutionCompleted
        ProjectStage.Confirmed -> ProjectStage.Confirmed
    }

    fun archiveEligibility(
        current: ProjectStage,
        netAmount: Double,
        receivedAmount: Double
    ): ArchiveEligibility {
        val finished = current in setOf(ProjectStage.ExecutionCompleted, ProjectStage.Payment)
        // A non-positive net amount counts as paid off. Otherwise receipts up to 0.001 below net
        // still qualify, for example 99.9995 against 100.
        val paidOff = finished && (netAmount <= 0.0 || netAmount > 0.0 && receivedAmount + 0.001 >= netAmount)
        return if (paidOff) ArchiveEligibility(true) else ArchiveEligibility(false, "项目尚未执行结束或仍有待收金额")
    }
}
