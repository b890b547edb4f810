package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.backfillHistoricalCategoryIds
import com.belretix.selfmediastats.data.backfillHistoricalPublishLinks
import java.time.Instant

internal class CloudSyncRepository {
    private suspend fun applyRemoteRecordsInsideTransaction(
        database: AppDatabase,
        records: List<CloudRecordEnvelope>,
        ownerUserId: String,
    ): Int {
        // The session is checked again before each step so a mid-apply account change stops
        // further writes for the old owner.
        requireCurrentAccountSession(ownerUserId)
        val applied = inLocalApplicationOrder(records).sumOf { record ->
            requireCurrentAccountSession(ownerUserId)
            applyRemoteRecord(database, record, ownerUserId)
        }
        // Runs only after every record is applied, so a creator account arriving later in the same
        // batch is still found for its project.
        records
            .filter { it.entityType == CloudEntityType.Project && it.deletedAt == null }
            .forEach { project ->
                requireCurrentAccountSession(ownerUserId)
                val creatorAccountId = creatorAccountUuid(project)
                    ?.let { database.creatorAccountDao().internalGetByUuidForSync(it)?.id }
                requireCurrentAccountSession(ownerUserId)
                project.ledgerId?.let { database.dealDao().internalBindCreatorAccount(it, project.entityId, creatorAccountId) }
            }
        val now = Instant.now()
        requireCurrentAccountSession(ownerUserId)
        val uploadableLedgerIds = uploadableLedgerIds(database.ledgerDao().internalGetAllForSync(), ownerUserId)
        requireCurrentAccountSession(ownerUserId)
        // Both backfills share one timestamp and are limited to this owner's uploadable ledgers.
        backfillHistoricalCategoryIds(database, now, uploadableLedgerIds)
        requireCurrentAccountSession(ownerUserId)
        backfillHistoricalPublishLinks(database, now, uploadableLedgerIds)
        requireCurrentAccountSession(ownerUserId)
        return applied
    }
}
