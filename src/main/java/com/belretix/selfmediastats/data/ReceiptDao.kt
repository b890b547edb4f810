/*
 * Room DAO over the receipts table. The observing reads skip rows whose deletedAt is set.
 * Deletions stamp deletedAt and updatedAt with one instant and set syncStatus to pending, which
 * makes internalGetPendingForSync return them. The internal methods update sync bookkeeping, and
 * syncVersion acts as a counter that internalMarkSynced checks before marking a row synced.
 */
package com.belretix.selfmediastats.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface ReceiptDao {
    /**
     * REPLACE overwrites any row with the same id in full, so one call both inserts and edits.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(receipt: Receipt)

    /**
     * Newest receivedAt comes first, and receipts on the same day are ordered by latest createdAt.
     */
    @Query("SELECT * FROM receipts WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid AND deletedAt IS NULL ORDER BY receivedAt DESC, createdAt DESC")
    fun observeForProject(ledgerId: String, projectUuid: String): Flow<List<Receipt>>

    @Query("SELECT * FROM receipts WHERE ledgerId = :ledgerId AND deletedAt IS NULL")
    fun observeByLedger(ledgerId: String): Flow<List<Receipt>>

    /**
     * Returns the number of rows changed, and 0 means no receipt with that id exists in this
     * ledger and project. Unlike the bulk versions, it re-stamps a row that is already tombstoned.
     */
    @Query("UPDATE receipts SET deletedAt = :deletedAt, updatedAt = :deletedAt, syncStatus = 'pending' WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid AND id = :receiptId")
    suspend fun tombstone(ledgerId: String, projectUuid: String, receiptId: String, deletedAt: Instant): Int

    @Query("UPDATE receipts SET deletedAt = :deletedAt, updatedAt = :deletedAt, syncStatus = 'pending' WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid AND deletedAt IS NULL")
    suspend fun tombstoneForProject(ledgerId: String, projectUuid: String, deletedAt: Instant)

    @Query("UPDATE receipts SET deletedAt = :deletedAt, updatedAt = :deletedAt, syncStatus = 'pending' WHERE ledgerId = :ledgerId AND deletedAt IS NULL")
    suspend fun tombstoneForLedger(ledgerId: String, deletedAt: Instant)

    /**
     * Internal sync operations. Named with internal explicit prefix to distinguish.
     */
    @Query("SELECT * FROM receipts WHERE syncStatus = 'pending'")
    suspend fun internalGetPendingForSync(): List<Receipt>

    @Query("SELECT * FROM receipts")
    suspend fun internalGetAllForSync(): List<Receipt>

    /**
     * Leaves rows synced rather than pending, bumps syncVersion and records the deletion instant
     * as lastSyncedAt.
     */
    @Query("UPDATE receipts SET deletedAt = :deletedAt, updatedAt = :deletedAt, syncStatus = 'synced', syncVersion = syncVersion + 1, lastSyncedAt = :deletedAt WHERE ledgerId = :ledgerId AND deletedAt IS NULL")
    suspend fun internalTombstoneForRemoteLedger(ledgerId: String, deletedAt: Instant)

    /**
     * Bumps syncVersion on every row of those ledgers, tombstoned or not.
     */
    @Query("UPDATE receipts SET syncStatus = 'pending', syncVersion = syncVersion + 1 WHERE ledgerId IN (:ledgerIds)")
    suspend fun internalMarkPendingForLedgers(ledgerIds: Set<String>)

    /**
     * With version 3, the row changes only if its syncVersion is still 2. If
     * internalMarkPendingForLedgers bumped it meanwhile, nothing is updated and the row stays
     * pending.
     */
    @Query("UPDATE receipts SET syncStatus = 'synced', syncVersion = :version, lastSyncedAt = :syncedAt, lastModifiedDeviceId = :deviceId WHERE id = :id AND syncVersion = :version - 1")
    suspend fun internalMarkSynced(id: String, version: Int, syncedAt: Instant, deviceId: String)

    @Query("SELECT * FROM receipts WHERE id = :id")
    suspend fun internalGetByIdForSync(id: String): Receipt?

    /**
     * Cleans all receipt records from the table.
     */
    @Query("DELETE FROM receipts")
    suspend fun internalClearAllForSync()

    /**
     * Hard delete: rows are removed rather than tombstoned, so no pending deletion remains for
     * sync.
     */
    @Query("DELETE FROM receipts WHERE ledgerId IN (:ledgerIds)")
    suspend fun internalDeleteForLedgers(ledgerIds: Set<String>)
}
