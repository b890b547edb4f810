/*
 * Writes one imported workbook batch into a single ledger. When replacing, it tombstones the
 * ledger's receipts and clears its deals. It then drops the ledger's old import issues and merges
 * the categories. Projects go in next, then receipts, then the batch's issues. Categories must be
 * merged first because their id map rewrites project category references. Project uuids that clash
 * with another ledger are remapped before receipts are written, so each receipt follows its
 * project's new uuid.
 */
package com.belretix.selfmediastats.data

import com.belretix.selfmediastats.domain.CategoryRules
import com.belretix.selfmediastats.excel.LedgerImportBatch
import java.time.Instant
import java.util.UUID

internal class ImportLedgerBatchAction(
    private val replaceExisting: Boolean,
    private val repository: ProjectRepository,
    private val ledgerId: String,
    private val batch: LedgerImportBatch
) {
    suspend fun run() {
        val now = Instant.now()
        // This runs before any lookups below, so project matching sees the ledger as it stands
        // after clearing.
        if (replaceExisting) {
            repository.receiptDao.tombstoneForLedger(ledgerId, now)
            repository.dealDao.clearLedger(ledgerId)
        }
        // Old issues are removed on every run, replacing or not, so only this batch's issues
        // remain afterwards.
        repository.importIssueDao.deleteForLedger(ledgerId)
        val existingOptions = (repository.categoryOptionDao.getByLevel(ledgerId, 1) +
            repository.categoryOptionDao.getByLevel(ledgerId, 2))
        val idMap = mutableMapOf<String, String>()
        // Each option is matched by id first, then by the same level and normalized name. For
        // example, incoming id "a" matching stored "b" by name records a→b, so projects citing "a"
        // end up on "b". A matched row keeps its stored id and ledger but takes the incoming name,
        // order and active flag. It is also revived and marked pending.
        val mergedOptions = batch.categories.map { option ->
            val existing = existingOptions.firstOrNull { it.id == option.id }
                ?: existingOptions.firstOrNull {
                    it.level == option.level &&
                        CategoryRules.normalize(it.name) == CategoryRules.normalize(option.name)
                }
            if (existing != null) {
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
                // An unmatched option keeps its id, so it maps to itself and is stamped into this
                // ledger.
                idMap[option.id] = option.id
                option.copy(
                    ledgerId = ledgerId,
                    updatedAt = now,
                    deletedAt = null,
                    syncStatus = "pending",
                )
            }
        }
        repository.categoryOptionDao.upsertAll(mergedOptions)

        // A project already in this ledger is merged into its row. One whose id stands in another
        // ledger comes in under a new id, and so do its receipts, so that ledger keeps its own.
        val takenProjectUuids = repository.dealDao.internalGetAllDealsSnapshot().filter { it.ledgerId != ledgerId }.mapTo(mutableSetOf()) { it.projectUuid }
        val takenReceiptIds = repository.receiptDao.internalGetAllForSync().filter { it.ledgerId != ledgerId }.mapTo(mutableSetOf()) { it.id }
        // Every batch project uuid gets an entry here. Receipts whose project uuid has no entry
        // make getValue throw below.
        val projectUuids = batch.projects.associate {
            it.projectUuid to if (it.projectUuid in takenProjectUuids) UUID.randomUUID().toString() else it.projectUuid
        }
        batch.projects.forEach { project ->
            val imported = with(repository) { project.forLedgerImport(ledgerId) }.copy(
                projectUuid = projectUuids.getValue(project.projectUuid),
                primaryCategoryId = project.primaryCategoryId?.let { idMap[it] ?: it },
                secondaryCategoryId = project.secondaryCategoryId?.let { idMap[it] ?: it }
            )
            // An existing row keeps its identity and sync bookkeeping, meaning its id, cloud id,
            // owner, version, last sync and creation time. All other fields come from the import.
            val existing = repository.dealDao.getProject(ledgerId, imported.projectUuid)
            if (existing == null) {
                repository.dealDao.insert(imported)
            } else {
                repository.dealDao.update(
                    imported.copy(
                        id = existing.id, cloudId = existing.cloudId, ownerUserId = existing.ownerUserId,
                        syncVersion = existing.syncVersion, lastSyncedAt = existing.lastSyncedAt, createdAt = existing.createdAt,
                    )
                )
            }
        }
        batch.receipts.forEach {
            repository.receiptDao.upsert(
                it.copy(
                    id = if (it.id in takenReceiptIds) UUID.randomUUID().toString() else it.id,
                    projectUuid = projectUuids.getValue(it.projectUuid),
                    ledgerId = ledgerId,
                    updatedAt = now,
                    deletedAt = null,
                    syncStatus = "pending",
                )
            )
        }
        repository.importIssueDao.insertAll(batch.issues.map {
            // Severity names are uppercased into the code, so a severity named Error gives
            // "WORKBOOK_ERROR". The message joins the sheet, field and text.
            ImportIssue(
                sourceRow = it.row, code = "WORKBOOK_${it.severity.name.uppercase()}",
                message = "${it.sheet} / ${it.field}：${it.message}", ledgerId = ledgerId
            )
        })
    }
}
