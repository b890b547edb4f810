/*
 * Room access for ledgers, split between app-facing calls that see only rows with null deletedAt
 * and internal sync calls that see every row. Tombstoning, claiming and marking set syncStatus to
 * 'pending'. internalGetPendingForSync returns those rows by oldest updatedAt first, and
 * internalMarkSynced sets 'synced' with version, owner, time and device.
 */
package com.belretix.selfmediastats.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface LedgerDao {
    @Query("SELECT * FROM ledgers WHERE deletedAt IS NULL ORDER BY createdAt ASC")
    fun observeActive(): Flow<List<Ledger>>

    @Upsert
    suspend fun upsert(ledger: Ledger)

    /**
     * Only an active row changes, so a repeat call returns 0 and keeps the first deletion time.
     */
    @Query("UPDATE ledgers SET deletedAt = :deletedAt, updatedAt = :deletedAt, syncStatus = 'pending' WHERE id = :ledgerId AND deletedAt IS NULL")
    suspend fun tombstone(ledgerId: String, deletedAt: Instant): Int

    @Query("SELECT * FROM ledgers WHERE id = :ledgerId AND deletedAt IS NULL")
    suspend fun getActive(ledgerId: String): Ledger?

    @Query("SELECT * FROM ledgers ORDER BY createdAt ASC")
    suspend fun internalGetAllForSync(): List<Ledger>

    @Query("SELECT * FROM ledgers WHERE syncStatus = 'pending' ORDER BY updatedAt ASC")
    suspend fun internalGetPendingForSync(): List<Ledger>

    @Query("SELECT * FROM ledgers WHERE id = :ledgerId")
    suspend fun internalGetByIdForSync(ledgerId: String): Ledger?

    @Query("DELETE FROM ledgers")
    suspend fun internalClearAllForSync()

    /**
     * Only unowned rows among the ids are assigned, and the result counts the rows claimed.
     */
    @Query("UPDATE ledgers SET ownerUserId = :ownerUserId, syncStatus = 'pending' WHERE ownerUserId IS NULL AND id IN (:ledgerIds)")
    suspend fun internalClaimUnownedForIds(ledgerIds: Set<String>, ownerUserId: String): Int

    @Query("UPDATE ledgers SET syncStatus = 'pending' WHERE id IN (:ledgerIds)")
    suspend fun internalMarkPendingForIds(ledgerIds: Set<String>)

    @Query("DELETE FROM ledgers WHERE id IN (:ledgerIds)")
    suspend fun internalDeleteForIds(ledgerIds: Set<String>)

    @Query("UPDATE ledgers SET syncStatus = 'synced', syncVersion = :version, ownerUserId = :ownerUserId, lastSyncedAt = :syncedAt, lastModifiedDeviceId = :deviceId WHERE id = :ledgerId")
    suspend fun internalMarkSynced(ledgerId: String, ownerUserId: String, version: Int, syncedAt: Instant, deviceId: String)
}
