/*
 * Moves an archived project back to a chosen non-archived stage after checking that it exists in
 * the ledger. It then tombstones the project's receipts and saves the deal as pending sync with
 * archivedAt cleared.
 */
package com.belretix.selfmediastats.data

import java.time.Instant

suspend fun restoreArchivedProject(
    repository: ProjectRepository,
    ledgerId: String,
    projectUuid: String,
    targetStage: ProjectStage,
): Deal {
    require(targetStage != ProjectStage.Archived) { "请选择归档前的项目阶段" }
    val current = requireNotNull(repository.dealDao.getProject(ledgerId, projectUuid)) { "项目不存在或不属于当前账本" }
    // fromStorage maps both "archived" and "manual_archived" to Archived, so either value passes.
    require(ProjectStage.fromStorage(current.workflowStage) == ProjectStage.Archived) { "只有已归档项目可以恢复执行" }

    val timestamp = Instant.now()
    val restoredDeal = current.copy(
        workflowStage = targetStage.manualStorageValue,
        archivedAt = null,
        syncStatus = "pending",
        lastSyncedAt = null,
        updatedAt = timestamp,
    )
    // Receipts recorded before archiving are discarded when the project is restored.
    repository.receiptDao.tombstoneForProject(ledgerId, projectUuid, timestamp)
    repository.dealDao.update(restoredDeal)
    return restoredDeal
}
