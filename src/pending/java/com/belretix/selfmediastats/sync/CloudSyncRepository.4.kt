package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.membership.MembershipApi
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CloudSyncRepository {
    private val _state = MutableStateFlow(CloudSyncState())
    val state: StateFlow<CloudSyncState> = _state.asStateFlow()

    /**
     * Pushes the owner's pending typed records, optionally bootstraps and pulls remote data,
     * and publishes the resulting sync state.
     */
    private suspend fun syncTyped(
        api: CloudSyncApi,
        database: AppDatabase,
        ownerUserId: String,
        readRemoteData: Boolean
    ) {
        val allLedgers = database.ledgerDao().internalGetAllForSync()
        val uploadableLedgerIds = uploadableLedgerIds(allLedgers, ownerUserId)
        var pending = pendingTypedRecords(database, ownerUserId, uploadableLedgerIds)
        var localActiveLedgerCount = 0
        for (ledger in allLedgers) {
            if (ledger.deletedAt == null && uploadableLedgerIds.contains(ledger.id)) {
                localActiveLedgerCount += 1
            }
        }
        val membershipApi = api as? MembershipApi
        val entitlement = membershipApi?.entitlement()
        // The session is checked after each suspending call, before its result touches the
        // database or the state.
        requireCurrentAccountSession(ownerUserId)
        var selectedEditableLedgerId: String? = null
        // For example, a limit of 1 with 2 active uploadable ledgers fetches the policy.
        if (entitlement != null && entitlement.ledgerLimit < localActiveLedgerCount) {
            val policy = api.getLedgerPolicy()
            requireCurrentAccountSession(ownerUserId)
            selectedEditableLedgerId = policy.selectedEditableLedgerId
        }
        // Over the ledger limit, only ledger records and records of the selected editable ledger are uploaded.
        if (entitlement != null && entitlement.ledgerLimit < localActiveLedgerCount) {
            pending = pending.filter { record ->
                record.entityType == CloudEntityType.Ledger || record.ledgerId == selectedEditableLedgerId
            }
        }
        _state.value = _state.value.copy(
            status = CloudSyncStatus.Pending,
            pendingCount = pending.size,
            errorMessage = null
        )
        try {
            // Bootstrap runs only on the first sync (no lastSyncedAt) and only when remote data is
            // wanted.
            val remote = if (readRemoteData && _state.value.lastSyncedAt == null) api.bootstrapV2() else emptyList()
            requireCurrentAccountSession(ownerUserId)
            val pushRecords = planTypedPushRecords(pending, allLedgers, remote)
            val pushed: List<CloudRecordEnvelope> =
                if (pushRecords.isEmpty()) emptyList() else api.pushV2(pushRecords)
            requireCurrentAccountSession(ownerUserId)
            val syncedAt = Instant.now()
            for (record in pushed) {
                markTypedRecordSynced(database, record, ownerUserId, syncedAt)
            }
            var conflictCount = 0
            if (readRemoteData) {
                // A null lastSyncedAt asks for a pull with no starting point.
                val pulled = api.pullV2(_state.value.lastSyncedAt?.toString())
                requireCurrentAccountSession(ownerUserId)
                // Bootstrap, push responses and pull results can repeat an entity, so only its
                // highest version is applied.
                val mergedRemote = highestVersionPerEntity(remote + pushed + pulled)
                conflictCount = applyRemoteRecords(database, mergedRemote, ownerUserId)
            }
            requireCurrentAccountSession(ownerUserId)
            // lastSyncedAt advances only after push, pull and apply all succeed.
            _state.value = CloudSyncState(
                status = if (conflictCount > 0) CloudSyncStatus.Conflict else CloudSyncStatus.Synced,
                pendingCount = pending.size,
                conflictCount = conflictCount,
                lastSyncedAt = Instant.now(),
                errorMessage = null
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it isn't reported as a sync failure.
            throw error
        } catch (error: Throwable) {
            // The session check comes before the state write, so a failure is never published for
            // a different account.
            requireCurrentAccountSession(ownerUserId)
            _state.value = _state.value.copy(
                status = CloudSyncStatus.Failed,
                errorMessage = error.toUserFacingMessage("云同步失败，请稍后重试")
            )
        }
    }
}
