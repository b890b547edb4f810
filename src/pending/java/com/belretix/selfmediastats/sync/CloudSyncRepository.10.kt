package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.membership.MembershipPlan
import java.util.concurrent.CancellationException

/**
 * A sync started under one account must not apply data after another account becomes active.
 */
internal fun requireAccountSyncSession(startingUserId: String, currentUserId: String?) {
    // A null current user, meaning nobody is signed in, also cancels the sync.
    if (currentUserId != startingUserId) {
        throw CancellationException("Account changed while cloud sync was running")
    }
}

internal suspend fun <T> applyAccountSyncResult(
    startingUserId: String,
    currentUserId: suspend () -> String,
    apply: suspend () -> T
): T {
    requireAccountSyncSession(startingUserId, currentUserId())
    return apply()
}

internal suspend fun <T> applyAccountSyncOperationResult(
    startingUserId: String,
    currentUserId: suspend () -> String,
    startingGeneration: Long,
    currentGeneration: () -> Long,
    apply: suspend () -> T
): T {
    fun requireCurrentGeneration() {
        if (startingGeneration != currentGeneration()) {
            throw CancellationException("Account sync was superseded")
        }
    }

    requireCurrentGeneration()
    val userId = currentUserId()
    // Re-check after the suspending user lookup, because a newer sync can start while that lookup
    // is suspended.
    requireCurrentGeneration()
    requireAccountSyncSession(startingUserId, userId)
    return apply()
}

fun cloudSyncAccessFor(plan: MembershipPlan): CloudSyncAccess = when (plan) {
    MembershipPlan.Free -> CloudSyncAccess.BackupOnly
    MembershipPlan.Pro -> CloudSyncAccess.Bidirectional
}

/**
 * Drops pending child records whose ledger is not active locally, adds the local parent ledgers
 * that pending children need but that neither the bootstrap records nor the outbox provide,
 * and returns the result in local application order.
 */
fun planTypedPushRecords(
    pendingRecords: List<CloudRecordEnvelope>,
    localLedgers: List<Ledger>,
    bootstrapRecords: List<CloudRecordEnvelope>
): List<CloudRecordEnvelope> {
    val activeLedgerIds = localLedgers.asSequence()
        .filter { it.deletedAt == null }
        .map { it.id }
        .toSet()
    val retained = pendingRecords.filter {
        // Ledger records stay even when the ledger is deleted locally, so ledger deletions are
        // still pushed.
        it.entityType == CloudEntityType.Ledger || it.ledgerId in activeLedgerIds
    }
    val bootstrapActiveParentLedgerIds = bootstrapRecords.asSequence()
        .filter { it.entityType == CloudEntityType.Ledger && it.deletedAt == null }
        .map { it.entityId }
        .toSet()
    val pendingLedgerIds = retained.asSequence()
        .filter { it.entityType == CloudEntityType.Ledger }
        .map { it.entityId }
        .toSet()
    val pendingChildLedgerIds = retained.asSequence()
        .filter { it.entityType != CloudEntityType.Ledger && it.deletedAt == null }
        .mapNotNull(CloudRecordEnvelope::ledgerId)
        .toSet()
        .minus(bootstrapActiveParentLedgerIds)
        .minus(pendingLedgerIds)
    val recoveredParents = localLedgers.asSequence()
        .filter { it.id in pendingChildLedgerIds && it.deletedAt == null }
        .map { it.toCloudRecord() }
        .toList()
    return (retained + recoveredParents)
        .distinctBy { it.entityType to it.entityId }
        .inLocalApplicationOrder()
}

private fun List<CloudRecordEnvelope>.highestVersionPerEntity(): List<CloudRecordEnvelope> =
    groupBy { it.entityType to it.entityId }.values.map { records ->
        records.maxWith(compareBy<CloudRecordEnvelope> { it.version }.thenBy { it.updatedAt })
    }

/** Ids of the ledgers owned by the active account. */
fun uploadableLedgerIds(ledgers: List<Ledger>, activeUserId: String): Set<String> =
    ledgers.filter { it.ownerUserId == activeUserId }.mapTo(mutableSetOf()) { it.id }

/**
 * Marks the owner's active ledgers and all of their rows as pending upload.
 */
private suspend fun markAccountRecordsPending(database: AppDatabase, ownerUserId: String) {
    val ledgerIds = database.ledgerDao().internalGetAllForSync()
        .filter { it.ownerUserId == ownerUserId && it.deletedAt == null }
        .mapTo(mutableSetOf()) { it.id }
    // With no active ledgers there is nothing to mark, so no DAO writes are made.
    if (ledgerIds.isEmpty()) return

    database.categoryOptionDao().internalMarkPendingForLedgers(ledgerIds)
    database.creatorAccountDao().internalMarkPendingForLedgers(ledgerIds)
    database.dealDao().internalMarkPendingForLedgers(ledgerIds)
    database.receiptDao().internalMarkPendingForLedgers(ledgerIds)
    database.ledgerDao().internalMarkPendingForIds(ledgerIds)
}

/**
 * Remote results are authoritative and are always applied, whatever the versions are.
 */
fun shouldApplyAuthoritativeRemote(localVersion: Int?, remoteVersion: Int): Boolean = true
