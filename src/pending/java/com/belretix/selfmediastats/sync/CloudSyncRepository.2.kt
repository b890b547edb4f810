package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CloudSyncRepository(
    private val dealRepository: DealRepository
) {

    internal val syncState = MutableStateFlow(CloudSyncState())
    val state: StateFlow<CloudSyncState> = syncState.asStateFlow()

    // Pushes pending local deals, optionally pulls remote changes, and records the resulting sync state.
    private suspend fun syncLegacy(api: CloudSyncApi, ownerUserId: String, readRemoteData: Boolean) {
        val pendingDeals = dealRepository.getPendingSyncDeals()
        syncState.value = state.value.copy(status = CloudSyncStatus.Pending, pending = pendingDeals.size, error = null)
        try {
            val envelopes = pendingDeals.map { it.toCloudEnvelope(ownerUserId) }
            // No push call when nothing is pending, but the pull still runs.
            val synced = if (envelopes.isEmpty()) {
                emptyList()
            } else {
                api.push(envelopes)
            }
            requireCurrentAccountSession(ownerUserId)
            val syncedAt = Instant.now()
            synced.forEach { envelope ->
                val localId = envelope.localId ?: return@forEach
                val cloudId = envelope.cloudId ?: return@forEach
                applyForCurrentAccountSession(ownerUserId) {
                    dealRepository.markEnvelopeSynced(localId, cloudId, envelope, syncedAt)
                }
            }
            if (readRemoteData) {
                // Read before pulling; lastSyncedAt is only advanced on success, so after a
                // failure the next pull reuses the previous successful cursor, and it is null on
                // the first sync.
                val cursor = state.value.lastSyncedAt?.toString()
                val pulled = api.pull(cursor)
                requireCurrentAccountSession(ownerUserId)
                pulled.forEach { envelope ->
                    applyForCurrentAccountSession(ownerUserId) {
                        dealRepository.applyPulledEnvelope(envelope)
                    }
                }
                applyForCurrentAccountSession(ownerUserId) {
                    dealRepository.finishPull()
                }
            }
            requireCurrentAccountSession(ownerUserId)
            // Replaces the whole state, so conflicts resets to 0.
            syncState.value = CloudSyncState(
                status = CloudSyncStatus.Synced,
                pending = pendingDeals.size,
                conflicts = 0,
                lastSyncedAt = Instant.now(),
                error = null
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown before the general catch, so a cancelled sync is never
            // recorded as Failed.
            throw error
        } catch (error: Throwable) {
            // The session is checked again so a failure is not written into state after the
            // account changed.
            requireCurrentAccountSession(ownerUserId)
            syncState.value = state.value.copy(
                status = CloudSyncStatus.Failed,
                error = error.toUserFacingMessage("云同步失败，请稍后重试")
            )
        }
    }
}
