package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.Receipt
import java.time.Instant

class CloudSyncRepository {
    // Collects the pending records of the uploadable ledgers; deals go only when they have
    // no owner or belong to ownerUserId.
    private suspend fun pendingTypedRecords(
        database: AppDatabase,
        ownerUserId: String,
        uploadableLedgerIds: Set<String>
    ): List<CloudRecordEnvelope> {
        // Built from every account, not only pending ones, so a pending deal still gets its
        // account's uuid when the account itself has nothing to upload. An account id outside the
        // uploadable ledgers, or missing from the map, makes the deal go with a null uuid.
        val creatorAccountUuids = database.creatorAccountDao()
            .internalGetAllForSync()
            .filter { it.ledgerId in uploadableLedgerIds }
            .associate { it.id to it.accountUuid }
        return buildList {
            addAll(database.ledgerDao().internalGetPendingForSync().filter { it.id in uploadableLedgerIds }.map(Ledger::toCloudRecord))
            addAll(database.categoryOptionDao().internalGetPendingForSync().filter { it.ledgerId in uploadableLedgerIds }.map(CategoryOption::toCloudRecord))
            // Deals owned by another user are held back even in an uploadable ledger.
            addAll(
                database.dealDao().internalGetPendingSyncDeals()
                    .filter { it.ledgerId in uploadableLedgerIds && (it.ownerUserId == null || it.ownerUserId == ownerUserId) }
                    .map { deal ->
                        deal.toCloudRecord(deal.creatorAccountId?.let(creatorAccountUuids::get))
                    }
            )
            addAll(database.receiptDao().internalGetPendingForSync().filter { it.ledgerId in uploadableLedgerIds }.map(Receipt::toCloudRecord))
            addAll(database.creatorAccountDao().internalGetPendingForSync().filter { it.ledgerId in uploadableLedgerIds }.map(CreatorAccount::toCloudRecord))
        }.inLocalApplicationOrder()
    }

    private suspend fun markTypedRecordSynced(
        targetDatabase: AppDatabase,
        record: CloudRecordEnvelope,
        ownerUserId: String,
        syncedAt: Instant
    ) {
        applyForCurrentAccountSession(
            ownerUserId,
            markTypedRecordSyncedAction(record, targetDatabase, ownerUserId, syncedAt)
        )
    }
}
