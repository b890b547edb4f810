/*
 * Gives Room access to the creator_accounts table in two groups: ledger-scoped queries for the
 * app, and internal* queries for sync that ignore ledger scope. The tombstone queries delete
 * softly. They set deletedAt and updatedAt, add one to syncVersion and reset syncStatus to
 * 'pending', so internalGetPendingForSync picks the change up. internalMarkSynced later sets the
 * status back to 'synced', matching on accountUuid.
 */
package com.belretix.selfmediastats.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface CreatorAccountDao {
    /**
     * Tombstoned rows are hidden. Names sort without regard to case, and ties fall back to id so
     * the order is stable.
     */
    @Query("SELECT * FROM creator_accounts WHERE ledgerId = :ledgerId AND deletedAt IS NULL ORDER BY accountName COLLATE NOCASE, id")
    fun observeByLedger(ledgerId: String): Flow<List<CreatorAccount>>

    /**
     * Returns the generated id (the SQLite row id).
     */
    @Insert
    suspend fun insertCreatorAccount(account: CreatorAccount): Long

    @Update
    suspend fun updateCreatorAccount(account: CreatorAccount)

    @Delete
    suspend fun deleteCreatorAccount(account: CreatorAccount)

    /**
     * Both keys are checked, so an account of another ledger is never returned.
     */
    @Query("SELECT * FROM creator_accounts WHERE ledgerId = :ledgerId AND id = :accountId LIMIT 1")
    suspend fun getById(ledgerId: String, accountId: Long): CreatorAccount?

    @Query("SELECT * FROM creator_accounts WHERE syncStatus != 'synced' ORDER BY updatedAt DESC")
    suspend fun internalGetPendingForSync(): List<CreatorAccount>

    @Query("SELECT * FROM creator_accounts ORDER BY updatedAt DESC")
    suspend fun internalGetAllForSync(): List<CreatorAccount>

    @Query("SELECT * FROM creator_accounts ORDER BY updatedAt DESC")
    fun internalObserveAllForSync(): Flow<List<CreatorAccount>>

    @Query("SELECT * FROM creator_accounts WHERE accountUuid = :accountUuid LIMIT 1")
    suspend fun internalGetByUuidForSync(accountUuid: String): CreatorAccount?

    @Query(
        """
        UPDATE creator_accounts
        SET syncStatus = 'synced', syncVersion = :version, lastSyncedAt = :syncedAt, lastModifiedDeviceId = :deviceId
        WHERE accountUuid = :accountUuid
        """,
    )
    /**
     * Matches on accountUuid rather than the local id. An unknown uuid updates no row.
     */
    suspend fun internalMarkSynced(accountUuid: String, version: Int, syncedAt: Instant, deviceId: String)

    @Query(
        """
        UPDATE creator_accounts
        SET syncStatus = 'pending', syncVersion = syncVersion + 1, lastModifiedDeviceId = NULL,
            deletedAt = :deletedAt, updatedAt = :deletedAt
        WHERE ledgerId = :ledgerId AND deletedAt IS NULL
        """,
    )
    suspend fun tombstoneForLedger(ledgerId: String, deletedAt: Instant)

    @Query(
        """
        UPDATE creator_accounts
        SET syncStatus = 'pending', syncVersion = syncVersion + 1, lastModifiedDeviceId = NULL,
            deletedAt = :deletedAt, updatedAt = :deletedAt
        WHERE ledgerId = :ledgerId AND id = :accountId AND deletedAt IS NULL
        """,
    )
    /**
     * The deletedAt IS NULL guard makes a second call a no-op that returns 0, so syncVersion is
     * bumped only once. It also returns 0 when the id is missing or belongs to another ledger.
     */
    suspend fun tombstone(ledgerId: String, accountId: Long, deletedAt: Instant): Int

    @Query(
        """
        UPDATE creator_accounts
        SET syncStatus = 'pending', syncVersion = syncVersion + 1, lastModifiedDeviceId = NULL,
            deletedAt = :deletedAt, updatedAt = :deletedAt
        WHERE ledgerId = :ledgerId
        """,
    )
    /**
     * Unlike tombstoneForLedger, this also hits rows that are already tombstoned. It rewrites
     * their deletedAt and bumps their syncVersion again.
     */
    suspend fun internalTombstoneForRemoteLedger(ledgerId: String, deletedAt: Instant)

    /**
     * Detaches the rows instead of deleting them. ledgerId becomes '', syncVersion goes back to 0
     * and deletedAt is cleared, so the rows turn into live, unassigned, pending rows. An empty set
     * matches nothing.
     */
    @Query("UPDATE creator_accounts SET ledgerId = '', syncStatus = 'pending', syncVersion = 0, deletedAt = NULL WHERE ledgerId IN (:ledgerIds)")
    suspend fun internalMarkPendingForLedgers(ledgerIds: Set<String>)

    @Query("DELETE FROM creator_accounts WHERE ledgerId IN (:ledgerIds)")
    suspend fun internalDeleteForLedgers(ledgerIds: Set<String>)

    /**
     * Hard-deletes every row in every ledger, with no tombstones left for sync.
     */
    @Query("DELETE FROM creator_accounts")
    suspend fun internalClearAllForSync()
}
