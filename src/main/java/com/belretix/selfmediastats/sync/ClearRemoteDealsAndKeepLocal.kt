package com.belretix.selfmediastats.sync

import androidx.room.withTransaction

suspend fun CloudSyncRepository.clearRemoteDealsAndKeepLocal(ownerUserId: String) {
    val existingDatabase = database
    if (existingDatabase == null) {
        // Without a typed database only the deal repository can be marked pending.
        dealRepository.markAllDealsPendingSync()
    } else {
        // The transaction marks every account record pending as one unit, so a failure leaves none
        // partly marked.
        existingDatabase.withTransaction {
            markAccountRecordsPending(existingDatabase, ownerUserId)
        }
    }
}
