package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.AppDatabase

class CloudSyncRepository {

    // Applies one remote cloud record to the local database, checking the sync version and then
    // inserting, updating or tombstoning the matching local row. The account session is re-checked
    // before every write.
    private suspend fun applyRemoteRecord(
        database: AppDatabase,
        record: CloudRecordEnvelope,
        ownerUserId: String,
    ): Int {
        requireCurrentAccountSession(ownerUserId)
        // Live records other than ledgers are only applied when their ledger is still active locally.
        if (record.entityType != CloudEntityType.Ledger && record.deletedAt == null) {
            // A null ledgerId yields no ledger, so a live non-ledger record without a ledger is
            // skipped. Deleted records bypass this check.
            val ledger = record.ledgerId?.let { ledgerId -> database.ledgerDao().getActive(ledgerId) }
            if (ledger == null) {
                return 0
            }
        }
        when (record.entityType) {
            CloudEntityType.Ledger -> {
                val dao = database.ledgerDao()
                val existing = dao.internalGetByIdForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                requireCurrentAccountSession(ownerUserId)
                // The owner comes from the local session, not from the remote record.
                dao.upsert(record.toLedger().copy(ownerUserId = ownerUserId))
                // A live ledger stops here. Only a deleted ledger goes on to tombstone its
                // children, using the same deletedAt.
                val deletedAt = record.deletedAt ?: return 0
                // A deleted ledger tombstones everything that belongs to it.
                requireCurrentAccountSession(ownerUserId)
                database.categoryOptionDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
                requireCurrentAccountSession(ownerUserId)
                database.dealDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
                requireCurrentAccountSession(ownerUserId)
                database.receiptDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
                requireCurrentAccountSession(ownerUserId)
                database.creatorAccountDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
            }
            CloudEntityType.Category -> {
                val dao = database.categoryOptionDao()
                val existing = dao.internalGetByIdForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                requireCurrentAccountSession(ownerUserId)
                dao.upsert(record.toCategoryOption())
            }
            CloudEntityType.Project -> {
                val dao = database.dealDao()
                // Live projects without a ledgerId already returned at the ledger check, so only a
                // deleted project with no ledgerId throws here.
                val ledgerId = requireNotNull(record.ledgerId)
                // Projects are matched by ledger plus uuid, not by local id.
                val existing = dao.internalGetProjectByUuidForSync(ledgerId, record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                // Reusing the local id makes update target the existing row. A new project gets
                // 0L.
                val deal = record.toProject(ownerUserId).copy(id = existing?.id ?: 0L)
                requireCurrentAccountSession(ownerUserId)
                if (existing == null) {
                    dao.insert(deal)
                } else {
                    dao.update(deal)
                }
            }
            CloudEntityType.Receipt -> {
                val dao = database.receiptDao()
                val existing = dao.internalGetByIdForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                requireCurrentAccountSession(ownerUserId)
                dao.upsert(record.toReceipt())
            }
            CloudEntityType.CreatorAccount -> {
                val dao = database.creatorAccountDao()
                val existing = dao.internalGetByUuidForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                // Same id reuse as projects: the existing row's id, or 0L when new.
                val account = record.toCreatorAccount().copy(id = existing?.id ?: 0L)
                requireCurrentAccountSession(ownerUserId)
                if (existing == null) {
                    dao.insertCreatorAccount(account)
                } else {
                    dao.updateCreatorAccount(account)
                }
            }
        }
        // Every path returns 0, whether the record was applied or skipped.
        return 0
    }

}
