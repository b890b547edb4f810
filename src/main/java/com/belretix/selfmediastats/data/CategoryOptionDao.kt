/*
 * Queries for category_options, in two groups. Ledger-scoped reads and soft deletes set syncStatus
 * to 'pending'. The internal*ForSync methods read pending or all rows, mark rows synced, and apply
 * remote deletions. Deletion is normally a tombstone (deletedAt set, isActive 0); only
 * internalClearAllForSync and internalDeleteForLedgers remove rows.
 */
package com.belretix.selfmediastats.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryOptionDao {
    /**
     * Room binds the Boolean as 1 or 0, so true returns every row and false only active ones.
     * Tombstoned rows have isActive 0 and appear only when inactive rows are included.
     */
    @Query(
        """
        SELECT * FROM category_options
        WHERE ledgerId = :ledgerId AND level = :level
          AND (:includeInactive = 1 OR isActive = 1)
        ORDER BY sortOrder ASC, updatedAt DESC
        """,
    )
    fun observeByLevel(
        ledgerId: String,
        level: Int,
        includeInactive: Boolean,
    ): Flow<List<CategoryOption>>

    /**
     * Unlike observeByLevel, this returns inactive and tombstoned rows as well.
     */
    @Query("SELECT * FROM category_options WHERE ledgerId = :ledgerId AND level = :level ORDER BY sortOrder ASC, updatedAt DESC")
    suspend fun getByLevel(ledgerId: String, level: Int): List<CategoryOption>

    @Query("SELECT * FROM category_options WHERE ledgerId = :ledgerId AND id = :id LIMIT 1")
    suspend fun getById(ledgerId: String, id: String): CategoryOption?

    @Query(
        """
        UPDATE category_options
        SET deletedAt = :deletedAt,
            updatedAt = :deletedAt,
            isActive = 0,
            syncStatus = 'pending'
        WHERE ledgerId = :ledgerId AND id = :id AND deletedAt IS NULL
        """,
    )
    /**
     * Returns the number of rows changed. That is 0 when the id is not in this ledger or is
     * already tombstoned, so repeat calls keep the first deletedAt.
     */
    suspend fun tombstone(
        ledgerId: String,
        id: String,
        deletedAt: Instant,
    ): Int

    /**
     * Same tombstone as above for every live row in the ledger, with no count returned.
     */
    @Query(
        """
        UPDATE category_options
        SET deletedAt = :deletedAt,
            updatedAt = :deletedAt,
            isActive = 0,
            syncStatus = 'pending'
        WHERE ledgerId = :ledgerId AND deletedAt IS NULL
        """,
    )
    suspend fun tombstoneForLedger(ledgerId: String, deletedAt: Instant)

    /**
     * REPLACE on the id primary key deletes the existing row and inserts the new one, so the
     * stored row is exactly the object passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(option: CategoryOption)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(options: List<CategoryOption>)

    /**
     * Counts tombstoned and inactive rows too.
     */
    @Query("SELECT COUNT(*) FROM category_options WHERE ledgerId = :ledgerId")
    suspend fun countRowsForLedger(ledgerId: String): Int

    @Query("SELECT * FROM category_options WHERE syncStatus = 'pending'")
    suspend fun internalGetPendingForSync(): List<CategoryOption>

    @Query("SELECT * FROM category_options")
    suspend fun internalGetAllForSync(): List<CategoryOption>

    @Query("DELETE FROM category_options")
    suspend fun internalClearAllForSync()

    /**
     * Ignores ledgerId; ids are unique across ledgers.
     */
    @Query("SELECT * FROM category_options WHERE id = :id LIMIT 1")
    suspend fun internalGetByIdForSync(id: String): CategoryOption?

    @Query(
        """
        UPDATE category_options
        SET syncStatus = 'synced', syncVersion = :version,
            lastSyncedAt = :syncedAt, lastModifiedDeviceId = :deviceId
        WHERE id = :id
        """,
    )
    suspend fun internalMarkSynced(
        id: String,
        version: Int,
        syncedAt: Instant,
        deviceId: String,
    )

    /**
     * Has no deletedAt guard, so already-deleted rows get the new time as well. Rows are written
     * as synced, which keeps them out of internalGetPendingForSync.
     */
    @Query(
        """
        UPDATE category_options
        SET deletedAt = :deletedAt,
            updatedAt = :deletedAt,
            isActive = 0,
            syncStatus = 'synced',
            lastSyncedAt = :deletedAt,
            lastModifiedDeviceId = 'cloud-sync'
        WHERE ledgerId = :ledgerId
        """,
    )
    suspend fun internalTombstoneForRemoteLedger(ledgerId: String, deletedAt: Instant)

    /**
     * Only synced rows are removed, so unsent local changes in these ledgers survive.
     */
    @Query(
        """
        DELETE FROM category_options
        WHERE ledgerId IN (:ledgerIds)
          AND syncStatus = 'synced'
          AND id NOT IN (
              SELECT id FROM category_options
              WHERE syncStatus = 'pending'
                AND ledgerId IN (:ledgerIds)
          )
        """,
    )
    suspend fun internalDeleteForLedgers(ledgerIds: Set<String>)

    /**
     * Marks every row of these ledgers pending, tombstones included, so the next pending read
     * sends them all.
     */
    @Query(
        """
        UPDATE category_options
        SET syncStatus = 'pending', lastModifiedDeviceId = 'cloud-sync'
        WHERE ledgerId IN (:ledgerIds)
        """,
    )
    suspend fun internalMarkPendingForLedgers(ledgerIds: Set<String>)
}
