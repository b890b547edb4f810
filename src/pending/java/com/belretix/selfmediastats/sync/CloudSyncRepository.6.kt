package com.belretix.selfmediastats.sync

import androidx.room.withTransaction
import com.belretix.selfmediastats.data.AppDatabase

class CloudSyncRepository {
    private suspend fun applyRemoteRecords(
        database: AppDatabase,
        records: List<CloudRecordEnvelope>,
        ownerUserId: String
    ): Int {
        // One Room transaction wraps both checks, so an exception from either discards every
        // record applied here.
        return database.withTransaction {
            requireCurrentAccountSession(ownerUserId)
            val acceptedCount = applyRemoteRecordsInsideTransaction(
                database = database,
                records = records,
                ownerUserId = ownerUserId
            )
            requireCurrentAccountSession(ownerUserId)
            acceptedCount
        }
    }

    suspend fun replaceLocalWithTypedRemote(
        database: AppDatabase,
        records: List<CloudRecordEnvelope>,
        ownerUserId: String
    ) {
        database.withTransaction {
            requireCurrentAccountSession(ownerUserId)
            // Only ledgers returned by uploadableLedgerIds are cleared; other local ledgers stay.
            val ledgersToDelete = uploadableLedgerIds(database.ledgerDao().internalGetAllForSync(), ownerUserId)
            if (ledgersToDelete.isNotEmpty()) {
                // Rows keyed by ledger go first and the ledger rows last, with a session check
                // between tables.
                database.receiptDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.dealDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.categoryOptionDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.creatorAccountDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.importIssueDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.ledgerDao().internalDeleteForIds(ledgersToDelete)
            }
            requireCurrentAccountSession(ownerUserId)
            // Applied in the same transaction as the deletes, so a throw here also rolls them
            // back.
            applyRemoteRecordsInsideTransaction(database, records, ownerUserId)
            requireCurrentAccountSession(ownerUserId)
        }
    }

}
