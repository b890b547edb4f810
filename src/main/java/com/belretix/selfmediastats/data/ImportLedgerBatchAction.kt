package com.belretix.selfmediastats.data

import com.belretix.selfmediastats.domain.CategoryRules
import com.belretix.selfmediastats.excel.LedgerImportBatch
import java.time.Instant

internal class ImportLedgerBatchAction(
    private val replaceExisting: Boolean,
    private val repository: ProjectRepository,
    private val ledgerId: String,
    private val batch: LedgerImportBatch
) {
    suspend fun run() {
        val now = Instant.now()
        // When replacing, receipts are kept but marked deleted at the import time, while the
        // ledger's deals are cleared.
        if (replaceExisting) {
            repository.receiptDao.tombstoneForLedger(ledgerId, now)
            repository.dealDao.clearLedger(ledgerId)
        }
        // Issues are cleared on every import, so only this batch's issues remain afterwards.
        repository.importIssueDao.deleteForLedger(ledgerId)
        // Only options at levels 1 and 2 are candidates for matching.
        val existingOptions = (repository.categoryOptionDao.getByLevel(ledgerId, 1) +
            repository.categoryOptionDao.getByLevel(ledgerId, 2))
        val idMap = mutableMapOf<String, String>()
        val mergedOptions = batch.categories.map { option ->
            val existing = existingOptions.firstOrNull { it.id == option.id }
                ?: existingOptions.firstOrNull {
                    it.level == option.level &&
                        CategoryRules.normalize(it.name) == CategoryRules.normalize(option.name)
                }
            if (existing != null) {
                // Deals carry the incoming ids, so they must be rewritten to the stored id.
                idMap[option.id] = existing.id
                existing.copy(
                    name = option.name,
                    sortOrder = option.sortOrder,
                    isActive = option.isActive,
                    updatedAt = now,
                    deletedAt = null,
                    syncStatus = "pending",
                )
            } else {
                idMap[option.id] = option.id
                option.copy(
                    ledgerId = ledgerId,
                    updatedAt = now,
                    deletedAt = null,
                    syncStatus = "pending",
                )
            }
        }
        // Options are written before the deals that point to them through idMap.
        repository.categoryOptionDao.upsertAll(mergedOptions)

        repository.dealDao.insertAll(batch.projects.map { project ->
            with(repository) { project.forLedgerImport(ledgerId) }.copy(
                primaryCategoryId = project.primaryCategoryId?.let { idMap[it] ?: it },
                secondaryCategoryId = project.secondaryCategoryId?.let { idMap[it] ?: it }
            )
        })
        batch.receipts.forEach {
            repository.receiptDao.upsert(
                it.copy(
                    ledgerId = ledgerId,
                    updatedAt = now,
                    deletedAt = null,
                    syncStatus = "pending",
                )
            )
        }
        repository.importIssueDao.insertAll(batch.issues.map {
            ImportIssue(
                sourceRow = it.row, code = "WORKBOOK_${it.severity.name.uppercase()}",
                message = "${it.sheet} / ${it.field}：${it.message}", ledgerId = ledgerId
            )
        })
    }
}
