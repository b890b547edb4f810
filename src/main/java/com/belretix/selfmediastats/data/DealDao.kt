/*
 * Gives Room access to the deals table: ledger-scoped list, trash and tombstone queries for the
 * app, plus internal*, mark* and backfill queries used by sync and migrations. A row can be
 * removed in two ways. A set trashedAt is reversible, and emptyTrash or deleteExpiredTrash later
 * hard-delete such rows. A set deletedAt is a tombstone that hides the row from observeByLedger
 * and from both trash lists. Queries meant to reach the cloud set syncStatus to 'pending' and add
 * one to syncVersion; moveToTrash, restoreFromTrash and tombstoneProject leave the sync fields
 * alone.
 */
package com.belretix.selfmediastats.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface DealDao {
    /**
     * Leaves out tombstoned rows; trashed rows are still included.
     */
    @Query(
        """
        SELECT * FROM deals
        WHERE ledgerId = :ledgerId
        AND deletedAt IS NULL
        ORDER BY publishDate DESC, id DESC
        """,
    )
    fun observeByLedger(ledgerId: String): Flow<List<Deal>>

    /**
     * With ABORT, a constraint clash throws instead of replacing the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(deal: Deal): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun update(deal: Deal)

    @Delete
    suspend fun delete(deal: Deal)

    /**
     * Has no trashedAt or deletedAt filter, so a trashed or tombstoned project is still returned.
     */
    @Query("SELECT * FROM deals WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid LIMIT 1")
    suspend fun getProject(ledgerId: String, projectUuid: String): Deal?

    @Query("SELECT * FROM deals WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid LIMIT 1")
    fun observeProject(ledgerId: String, projectUuid: String): Flow<Deal?>

    /**
     * Writes only trashedAt; sync state and updatedAt stay as they are. Returns 0 if the project
     * is missing, already trashed or tombstoned.
     */
    @Query("UPDATE deals SET trashedAt = :updatedAt WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid AND trashedAt IS NULL AND deletedAt IS NULL")
    suspend fun moveToTrash(ledgerId: String, projectUuid: String, updatedAt: Instant): Int

    /**
     * Runs whether or not the row is trashed; the count is of matched live rows.
     */
    @Query("UPDATE deals SET trashedAt = NULL, updatedAt = :updatedAt WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid AND deletedAt IS NULL")
    suspend fun restoreFromTrash(ledgerId: String, projectUuid: String, updatedAt: Instant): Int

    /**
     * Hard-deletes trashed rows, tombstoned ones included, and marks nothing for sync.
     */
    @Query("DELETE FROM deals WHERE ledgerId = :ledgerId AND trashedAt IS NOT NULL")
    suspend fun emptyTrash(ledgerId: String)

    /**
     * :level picks the column: 1 compares primaryCategoryId, 2 compares secondaryCategoryId, and
     * any other value counts 0. Trashed and tombstoned rows are counted too.
     */
    @Query("SELECT COUNT(*) FROM deals WHERE ledgerId = :ledgerId AND ((:level = 1 AND primaryCategoryId = :categoryId) OR (:level = 2 AND secondaryCategoryId = :categoryId))")
    suspend fun countCategoryReferences(ledgerId: String, level: Int, categoryId: String): Int

    /**
     * The comparison is strict, so a row trashed exactly at the cutoff is kept.
     */
    @Query("DELETE FROM deals WHERE ledgerId = :ledgerId AND trashedAt IS NOT NULL AND trashedAt < :cutoff")
    suspend fun deleteExpiredTrash(ledgerId: String, cutoff: Instant)

    /**
     * Tombstoned rows are left out; the most recently trashed comes first.
     */
    @Query("SELECT * FROM deals WHERE ledgerId = :ledgerId AND trashedAt IS NOT NULL AND deletedAt IS NULL ORDER BY trashedAt DESC")
    fun observeTrashByLedger(ledgerId: String): Flow<List<Deal>>

    /**
     * Sets only deletedAt and returns 0 if the project is missing or already tombstoned.
     */
    @Query("UPDATE deals SET deletedAt = :deletedAt WHERE ledgerId = :ledgerId AND projectUuid = :projectUuid AND deletedAt IS NULL")
    suspend fun tombstoneProject(ledgerId: String, projectUuid: String, deletedAt: Instant): Int

    /**
     * Only live rows get the new tombstone time and the syncVersion bump; rows tombstoned earlier
     * keep theirs.
     */
    @Query("UPDATE deals SET syncStatus = 'pending', syncVersion = syncVersion + 1, lastModifiedDeviceId = NULL, deletedAt = :deletedAt, updatedAt = :deletedAt WHERE ledgerId = :ledgerId AND deletedAt IS NULL")
    suspend fun tombstoneLedger(ledgerId: String, deletedAt: Instant)

    /**
     * Hard-deletes every deal of the ledger, trashed and tombstoned rows included.
     */
    @Query("DELETE FROM deals WHERE ledgerId = :ledgerId")
    suspend fun clearLedger(ledgerId: String)

    @Query("SELECT * FROM deals WHERE ledgerId = :ledgerId AND trashedAt IS NOT NULL AND deletedAt IS NULL ORDER BY trashedAt DESC")
    suspend fun getTrashByLedger(ledgerId: String): List<Deal>

    /**
     * Uses the same strict cutoff as deleteExpiredTrash but also leaves out tombstoned rows. It
     * can therefore list fewer rows than deleteExpiredTrash removes.
     */
    @Query("SELECT * FROM deals WHERE ledgerId = :ledgerId AND trashedAt IS NOT NULL AND deletedAt IS NULL AND trashedAt < :cutoff")
    suspend fun getExpiredTrashByLedger(ledgerId: String, cutoff: Instant): List<Deal>

    /**
     * Uses the default ABORT strategy and returns one row id per deal, in input order.
     */
    @Insert
    suspend fun insertAll(deals: List<Deal>): List<Long>

    /**
     * Tombstoned rows are skipped, so a deleted copy is never matched by cloudId.
     */
    @Query("SELECT * FROM deals WHERE cloudId = :cloudId AND deletedAt IS NULL LIMIT 1")
    suspend fun internalGetDealByCloudId(cloudId: String): Deal?

    @Query("SELECT * FROM deals")
    suspend fun internalGetAllDealsSnapshot(): List<Deal>

    /**
     * Unlike internalGetDealByCloudId, this has no deletedAt filter.
     */
    @Query("SELECT * FROM deals WHERE projectUuid = :projectUuid AND ledgerId = :ledgerId LIMIT 1")
    suspend fun internalGetProjectByUuidForSync(ledgerId: String, projectUuid: String): Deal?

    @Query("UPDATE deals SET creatorAccountId = :creatorAccountId, syncStatus = 'pending', syncVersion = syncVersion + 1 WHERE projectUuid = :projectUuid AND ledgerId = :ledgerId")
    suspend fun internalBindCreatorAccount(ledgerId: String, projectUuid: String, creatorAccountId: Long?)

    /**
     * Matches on projectUuid alone, across every ledger.
     */
    @Query(
        """
        UPDATE deals
        SET syncStatus = 'synced', ownerUserId = :ownerUserId, syncVersion = :syncVersion,
            lastSyncedAt = :lastSyncedAt, lastModifiedDeviceId = :lastModifiedDeviceId
        WHERE projectUuid = :projectUuid
        """,
    )
    suspend fun internalMarkProjectSynced(
        projectUuid: String,
        ownerUserId: String,
        syncVersion: Int,
        lastSyncedAt: Instant,
        lastModifiedDeviceId: String,
    )

    /**
     * Covers all ledgers, trashed and tombstoned rows included.
     */
    @Query("SELECT * FROM deals ORDER BY publishDate DESC, id DESC")
    fun internalObserveAllForSync(): Flow<List<Deal>>

    /**
     * Acts only on a row that has no cloudId yet and is not already 'synced'. A row that already
     * has a cloudId is left unchanged, even when the new values differ.
     */
    @Query(
        """
        UPDATE deals
        SET syncStatus = 'synced', cloudId = :cloudId, ownerUserId = :ownerUserId,
            syncVersion = :syncVersion, lastSyncedAt = :lastSyncedAt, lastModifiedDeviceId = :lastModifiedDeviceId
        WHERE id = :localId AND cloudId IS NULL AND syncStatus != 'synced'
        """,
    )
    suspend fun markDealSynced(
        localId: Long,
        cloudId: String,
        ownerUserId: String,
        syncVersion: Int,
        lastSyncedAt: Instant,
        lastModifiedDeviceId: String?,
    )

    /**
     * Every status other than 'synced' counts as pending here, 'conflict' included.
     */
    @Query("SELECT * FROM deals WHERE syncStatus != 'synced' ORDER BY publishDate DESC, id DESC")
    suspend fun internalGetPendingSyncDeals(): List<Deal>

    /**
     * Has no WHERE clause, so it marks every deal in every ledger.
     */
    @Query("UPDATE deals SET syncStatus = 'pending', syncVersion = syncVersion + 1, updatedAt = :updatedAt, lastModifiedDeviceId = NULL")
    suspend fun internalMarkAllDealsPendingSync(updatedAt: Instant)

    // Fills an empty primary category id from the level-1 category whose name matches the legacy
    // platform text (publishChannel), as Migration9To10 does.
    @Query(
        """
        UPDATE deals
        SET primaryCategoryId = (
                SELECT primary_category.id FROM category_options primary_category
                WHERE (primary_category.ledgerId = deals.ledgerId OR primary_category.ledgerId = '')
                    AND primary_category.level = 1
                    AND primary_category.name = deals.publishChannel
                LIMIT 1
            ),
            syncStatus = 'pending', syncVersion = syncVersion + 1,
            updatedAt = :updatedAt, lastModifiedDeviceId = NULL
        WHERE deals.ledgerId IN (:ledgerIds)
            AND IFNULL(deals.primaryCategoryId, '') = ''
            AND deals.publishChannel != ''
            AND EXISTS (
                SELECT 1 FROM category_options primary_category
                WHERE (primary_category.ledgerId = deals.ledgerId OR primary_category.ledgerId = '')
                    AND primary_category.level = 1
                    AND primary_category.name = deals.publishChannel
            )
        """,
    )
    /**
     * Categories from the deal's own ledger and global ones (ledgerId '') both count, and names
     * must match exactly. The EXISTS clause limits the update to rows that have a match. So the
     * subquery never writes NULL, unmatched rows keep their sync state, and the returned count is
     * the number of ids actually filled.
     */
    suspend fun backfillPrimaryCategoryIds(updatedAt: Instant, ledgerIds: Set<String>): Int

    // Fills an empty secondary category id from the level-2 category whose name matches the legacy
    // form text (contentFormat), as Migration9To10 does. Level-2 categories have no parent here.
    @Query(
        """
        UPDATE deals
        SET secondaryCategoryId = (
                SELECT secondary_category.id FROM category_options secondary_category
                WHERE (secondary_category.ledgerId = deals.ledgerId OR secondary_category.ledgerId = '')
                    AND secondary_category.level = 2
                    AND secondary_category.name = deals.contentFormat
                LIMIT 1
            ),
            syncStatus = 'pending', syncVersion = syncVersion + 1,
            updatedAt = :updatedAt, lastModifiedDeviceId = NULL
        WHERE deals.ledgerId IN (:ledgerIds)
            AND IFNULL(deals.secondaryCategoryId, '') = ''
            AND deals.contentFormat != ''
            AND EXISTS (
                SELECT 1 FROM category_options secondary_category
                WHERE (secondary_category.ledgerId = deals.ledgerId OR secondary_category.ledgerId = '')
                    AND secondary_category.level = 2
                    AND secondary_category.name = deals.contentFormat
            )
        """,
    )
    /**
     * Returns the number of rows updated.
     */
    suspend fun backfillSecondaryCategoryIds(updatedAt: Instant, ledgerIds: Set<String>): Int

    // Copies the delivery text into an empty publish link in self-media ledgers, as Migration10To11 does.
    @Query(
        """
        UPDATE deals
        SET publishUrl = deliveryInfo,
            syncStatus = 'pending', syncVersion = syncVersion + 1,
            updatedAt = :updatedAt, lastModifiedDeviceId = NULL
        WHERE deals.ledgerId IN (:ledgerIds)
            AND NULLIF(TRIM(deals.publishUrl), '') IS NULL
            AND NULLIF(TRIM(deals.deliveryInfo), '') IS NOT NULL
            AND deals.ledgerId IN (SELECT id FROM ledgers WHERE template = 'self_media')
        """,
    )
    /**
     * Returns the number of rows updated.
     */
    suspend fun backfillSelfMediaPublishUrls(updatedAt: Instant, ledgerIds: Set<String>): Int

    /**
     * Hard delete; nothing is left for sync to see.
     */
    @Query("DELETE FROM deals WHERE ledgerId IN (:ledgerIds)")
    suspend fun internalDeleteForLedgers(ledgerIds: Set<String>)

    @Query("DELETE FROM deals")
    suspend fun internalClearAllForSync()

    /**
     * Detaches the rows from the given ledgers instead of deleting them. It also clears
     * lastSyncedAt, deletedAt and the creator account link, and restarts syncVersion at 0.
     */
    @Query("UPDATE deals SET ledgerId = '', syncStatus = 'pending', syncVersion = 0, lastSyncedAt = NULL, deletedAt = NULL, creatorAccountId = NULL WHERE ledgerId IN (:ledgerIds)")
    suspend fun internalMarkPendingForLedgers(ledgerIds: Set<String>)

    /**
     * Unlike tombstoneLedger, this also rewrites rows that are already tombstoned.
     */
    @Query("UPDATE deals SET syncStatus = 'pending', syncVersion = syncVersion + 1, lastModifiedDeviceId = NULL, deletedAt = :deletedAt, updatedAt = :deletedAt WHERE ledgerId = :ledgerId")
    suspend fun internalTombstoneForRemoteLedger(ledgerId: String, deletedAt: Instant)

    /**
     * Claims the rows owned by this user or by no one, and fills a missing cloudId from
     * projectUuid. A row already owned by the user is bumped, for example version 5 to 6, and
     * keeps lastSyncedAt and deletedAt. An unowned row ('' or NULL, where NULL makes the equality
     * unknown and takes the ELSE branch) restarts at version 0 with lastSyncedAt and deletedAt
     * cleared.
     */
    @Query("UPDATE deals SET cloudId = COALESCE(cloudId, projectUuid), ownerUserId = :ownerUserId, syncStatus = 'pending', syncVersion = CASE WHEN ownerUserId = :ownerUserId THEN syncVersion + 1 ELSE 0 END, lastSyncedAt = CASE WHEN ownerUserId = :ownerUserId THEN lastSyncedAt ELSE NULL END, deletedAt = CASE WHEN ownerUserId = :ownerUserId THEN deletedAt ELSE NULL END WHERE ledgerId IN (:ledgerIds) AND (ownerUserId = :ownerUserId OR ownerUserId = '' OR ownerUserId IS NULL)")
    suspend fun internalClaimUnownedForLedgers(ledgerIds: Set<String>, ownerUserId: String)

}
