/*
 * Wraps the deal, import-issue and creator-account DAOs for the app's single legacy ledger and for
 * sync. Local edits go through markedPendingSync, which sets 'pending' and clears lastSyncedAt so
 * getPendingSyncDeals returns the row; after upload, markDealSynced records the cloud id. Remote
 * data arrives through upsertRemoteDeal, which matches a local row by cloudId or by business key,
 * or through replaceLocalDealsFromRemote, which wipes all local deals and issues. Multi-step
 * changes run inside database.withTransaction, so a failure rolls the whole step back.
 */
package com.belretix.selfmediastats.data

import androidx.room.withTransaction
import com.belretix.selfmediastats.sync.cloudSyncBusinessKey
import java.time.Instant
import kotlinx.coroutines.flow.Flow

private const val LEGACY_LEDGER_ID: String = "legacy-self-media"

class DealRepository(
    private val database: AppDatabase,
    private val dealDao: DealDao,
    private val importIssueDao: ImportIssueDao,
    private val creatorAccountDao: CreatorAccountDao
) {
    /**
     * The three flows only ever show the legacy ledger, whatever ledgerId other rows carry.
     */
    val deals: Flow<List<Deal>> = dealDao.observeByLedger(LEGACY_LEDGER_ID)
    val importIssues: Flow<List<ImportIssue>> = importIssueDao.observeByLedger(LEGACY_LEDGER_ID)
    val creatorAccounts: Flow<List<CreatorAccount>> = creatorAccountDao.observeByLedger(LEGACY_LEDGER_ID)

    /**
     * An id of 0 inserts the deal and returns the new row id; any other id updates that row and
     * returns the id. A blank ledgerId becomes the legacy ledger, and syncVersion is left
     * unchanged.
     */
    suspend fun saveDeal(deal: Deal): Long {
        val preparedDeal = markedPendingSync(deal.withLegacyLedgerWhenMissing())
        return if (preparedDeal.id == 0L) {
            dealDao.insert(preparedDeal)
        } else {
            dealDao.update(preparedDeal)
            preparedDeal.id
        }
    }

    suspend fun replaceImportedData(deals: List<Deal>, issues: List<ImportIssue>) {
        // Inside a transaction, a failed insert also undoes the clearing, so the old data
        // survives. The clearing hard-deletes trashed and tombstoned deals too.
        database.withTransaction {
            dealDao.clearLedger(LEGACY_LEDGER_ID)
            importIssueDao.deleteForLedger(LEGACY_LEDGER_ID)
            dealDao.insertAll(deals.map { markedPendingSync(it.withLegacyLedgerWhenMissing()) })
            importIssueDao.insertAll(issues.map { it.withLegacyLedgerWhenMissing() })
        }
    }

    suspend fun appendImportedData(deals: List<Deal>, issues: List<ImportIssue>) {
        // Only the issue list is replaced; existing deals stay and the new ones are added. A key
        // clash aborts the insert, and the transaction then rolls the issue deletion back.
        database.withTransaction {
            importIssueDao.deleteForLedger(LEGACY_LEDGER_ID)
            dealDao.insertAll(deals.map { markedPendingSync(it.withLegacyLedgerWhenMissing()) })
            importIssueDao.insertAll(issues.map { it.withLegacyLedgerWhenMissing() })
        }
    }

    /**
     * Sets both trashedAt and deletedAt to the same instant, so observeByLedger stops returning
     * the row, and marks it pending for sync.
     */
    suspend fun moveDealToTrash(deal: Deal) {
        val now = Instant.now()
        dealDao.update(
            markedPendingSync(
                deal = deal.copy(trashedAt = now, updatedAt = now),
                deletionTime = now
            )
        )
    }

    /**
     * Clears both trashedAt and deletedAt, making the row live again and pending.
     */
    suspend fun restoreDeal(deal: Deal) {
        val now = Instant.now()
        dealDao.update(
            markedPendingSync(
                deal = deal.copy(trashedAt = null, updatedAt = now),
                deletionTime = null
            )
        )
    }

    suspend fun getPendingSyncDeals(): List<Deal> = dealDao.internalGetPendingSyncDeals()

    suspend fun markDealSynced(
        localId: Long,
        cloudId: String,
        ownerUserId: String,
        syncVersion: Int,
        lastSyncedAt: Instant,
        lastModifiedDeviceId: String?
    ) {
        dealDao.markDealSynced(localId, cloudId, ownerUserId, syncVersion, lastSyncedAt, lastModifiedDeviceId)
    }

    /**
     * Looks up the local row by cloudId first and falls back to the business key. No match inserts
     * the deal as a new row. A match under another cloudId takes the remote content but keeps the
     * local id, cloudId and owner, plus the higher version. A pending local row at the same or a
     * newer version is only marked 'conflict'. Otherwise the remote deal overwrites when its
     * version is at least the local one. Example: local pending v3 with remote v2 becomes a
     * conflict; local synced v3 with remote v2 is left alone.
     */
    suspend fun upsertRemoteDeal(remoteDeal: Deal) {
        database.withTransaction {
            val businessKey = syncBusinessKey(remoteDeal)
            // Scans a snapshot of the whole table, even when the cloudId lookup will succeed.
            val sameBusinessLocal = businessKey?.let { key ->
                dealDao.internalGetAllDealsSnapshot().firstOrNull { syncBusinessKey(it) == key }
            }
            val local = remoteDeal.cloudId?.let { cloudId ->
                dealDao.internalGetDealByCloudId(cloudId)
            } ?: sameBusinessLocal
            val merged = remoteDeal.copy(syncStatus = "synced", lastSyncedAt = Instant.now())
            if (local == null) {
                dealDao.insert(merged.copy(id = 0))
            } else if (local.cloudId != null && local.cloudId != remoteDeal.cloudId) {
                dealDao.update(merged.copy(
                    id = local.id,
                    cloudId = local.cloudId,
                    ownerUserId = local.ownerUserId ?: merged.ownerUserId,
                    syncVersion = maxOf(local.syncVersion, merged.syncVersion)
                ))
            } else if (local.syncStatus == "pending" && local.syncVersion >= remoteDeal.syncVersion) {
                // Local pending deal with same/newer version — conflict
                dealDao.update(local.copy(syncStatus = "conflict"))
            } else if (local.syncVersion <= remoteDeal.syncVersion) {
                dealDao.update(merged.copy(id = local.id))
            }
        }
    }

    /** Deduplicate local deals that share the same business key (keep the one preferred by localDuplicateKeeperComparator). */
    suspend fun deduplicateLocalDealsByBusinessKey() {
        // Deals whose business key is null are never grouped, so they are never removed.
        database.withTransaction {
            val deals = dealDao.internalGetAllDealsSnapshot()
            val grouped = deals.groupBy { syncBusinessKey(it) }
            grouped.filterKeys { it != null }.values.forEach { group ->
                if (group.size > 1) {
                    // Booleans sort false before true, so maxWith prefers a live row, then one
                    // with a cloudId, then a pending one, then the latest updatedAt. Example: of
                    // two live deals with cloudIds, the pending one is kept. Losers are
                    // hard-deleted.
                    val keeper = group.maxWith(localDuplicateKeeperComparator)
                    group.filter { it.id != keeper.id }.forEach { duplicate ->
                        dealDao.delete(duplicate)
                    }
                }
            }
        }
    }

    private val localDuplicateKeeperComparator = compareBy<Deal>(
        { it.deletedAt == null && it.trashedAt == null },
        { it.cloudId != null },
        { it.syncStatus == "pending" },
        { it.updatedAt }
    )

    /** Mark all local deals as pending sync. */
    suspend fun markAllDealsPendingSync() {
        val now = Instant.now()
        // Affects every ledger, not only the legacy one.
        dealDao.internalMarkAllDealsPendingSync(now)
    }

    /** Clear local deals/issues then re-import from cloud-fetched deals, marking all as synced. */
    suspend fun replaceLocalDealsFromRemote(remoteDeals: List<Deal>) {
        // A single instant is used for every lastSyncedAt. Ids are reset so Room assigns new ones,
        // tombstones are dropped, and every ledger is cleared first.
        val now = Instant.now()
        database.withTransaction {
            dealDao.internalClearAllForSync()
            importIssueDao.internalClearAllForSync()
            dealDao.insertAll(remoteDeals.map {
                it.copy(id = 0, syncStatus = "synced", lastSyncedAt = now, deletedAt = null)
            })
        }
    }

    private fun syncBusinessKey(deal: Deal): String? = deal.cloudSyncBusinessKey()

    suspend fun permanentlyDeleteDeal(deal: Deal) {
        dealDao.delete(deal)
    }

    suspend fun emptyTrash() {
        dealDao.emptyTrash(LEGACY_LEDGER_ID)
    }

    suspend fun deleteExpiredTrash(cutoff: Instant) {
        dealDao.deleteExpiredTrash(LEGACY_LEDGER_ID, cutoff)
    }

    suspend fun deleteDeal(deal: Deal) = permanentlyDeleteDeal(deal)

    /**
     * Trims the text fields and raises negative counts to 0, so -5 followers is stored as 0.
     * createdAt is set only on insert, and a blank ledgerId becomes the legacy ledger. Sync fields
     * are not touched.
     */
    suspend fun saveCreatorAccount(account: CreatorAccount): Long {
        val now = Instant.now()
        val prepared = account.copy(
            platform = account.platform.trim(),
            accountName = account.accountName.trim(),
            accountId = account.accountId.trim(),
            homepageUrl = account.homepageUrl.trim(),
            followerCount = account.followerCount.coerceAtLeast(0L),
            likeCount = account.likeCount.coerceAtLeast(0L),
            note = account.note.trim(),
            createdAt = if (account.id == 0L) now else account.createdAt,
            updatedAt = now,
            ledgerId = account.ledgerId.ifBlank { LEGACY_LEDGER_ID }
        )
        return if (prepared.id == 0L) {
            creatorAccountDao.insertCreatorAccount(prepared)
        } else {
            creatorAccountDao.updateCreatorAccount(prepared)
            prepared.id
        }
    }

    suspend fun deleteCreatorAccount(account: CreatorAccount) {
        // Removes the row outright instead of tombstoning it.
        creatorAccountDao.deleteCreatorAccount(account)
    }

    /**
     * The default keeps the deal's existing deletedAt; trash and restore pass now or null
     * explicitly.
     */
    private fun markedPendingSync(
        deal: Deal,
        deletionTime: Instant? = deal.deletedAt
    ): Deal = deal.copy(
        syncStatus = "pending",
        lastSyncedAt = null,
        deletedAt = deletionTime
    )

    private fun Deal.withLegacyLedgerWhenMissing(): Deal =
        if (ledgerId.isBlank()) copy(ledgerId = LEGACY_LEDGER_ID) else this

    private fun ImportIssue.withLegacyLedgerWhenMissing(): ImportIssue =
        if (ledgerId.isBlank()) copy(ledgerId = LEGACY_LEDGER_ID) else this
}
