/*
 * Room queries for import issues: per-ledger observation, bulk insert and per-ledger deletion,
 * plus sync-only calls that read, clear or delete across ledgers.
 */
package com.belretix.selfmediastats.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ImportIssueDao {
    @Query("SELECT * FROM import_issues WHERE ledger_id = :ledgerId ORDER BY id DESC")
    fun observeByLedger(ledgerId: String): Flow<List<ImportIssue>>

    @Query("SELECT * FROM import_issues ORDER BY ledger_id, id")
    fun internalObserveAllForSync(): Flow<List<ImportIssue>>

    @Query("DELETE FROM import_issues")
    suspend fun internalClearAllForSync()

    @Insert
    suspend fun insertAll(issues: List<ImportIssue>)

    @Query("DELETE FROM import_issues WHERE ledger_id = :ledgerId")
    suspend fun deleteForLedger(ledgerId: String)

    @Query("DELETE FROM import_issues WHERE ledger_id IN (:ledgerIds)")
    suspend fun internalDeleteForLedgers(ledgerIds: Set<String>)
}
