package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

class CloudSyncRepository(
    private val sessionStore: SessionStore,
    private val api: CloudSyncApi? = null
) {
    private val syncState = MutableStateFlow<CloudSyncState>(CloudSyncState.NotSignedIn)

    // Empties the deals stored in the cloud for the signed-in account; local data stays.
    suspend fun clearRemoteDealsAndKeepLocal() {
        cloudSyncSingleFlightCoordinator.run {
            // Checked before Pending is set, so a missing API or session throws to the caller
            // rather than producing a Failed state.
            val cloudApi = api ?: error("云同步服务未配置")
            val startingUserId = sessionStore.readSession()?.userId ?: error("请先登录账号")
            syncState.value = state.value.copy(status = CloudSyncStatus.Pending, message = null)
            try {
                cloudApi.clearRemoteDeals()
                // Marks local deals only if the session still belongs to the starting account,
                // leaving a newly signed-in account's data untouched.
                applyForCurrentAccountSession(startingUserId) { markAllLocalDealsDirty(startingUserId) }
                // Rechecks before publishing Synced so a switched account never sees this result.
                requireCurrentAccountSession(startingUserId)
                syncState.value = CloudSyncState(status = CloudSyncStatus.Synced, lastSyncedAt = Instant.now(), message = "云端商单数据已清空，本机数据已保留")
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                requireCurrentAccountSession(startingUserId)
                syncState.value = state.value.copy(status = CloudSyncStatus.Failed, message = error.toUserFacingMessage("清空云端失败，请稍后重试"))
            }
        }
    }

    // Runs the step only while the session still belongs to the account the operation started with.
    private suspend fun <T> applyForCurrentAccountSession(startingUserId: String, apply: suspend () -> T): T {
        return applyAccountSyncResult(startingUserId, { sessionStore.readSession()?.userId }, apply)
    }

    private suspend fun requireCurrentAccountSession(startingUserId: String) {
        applyForCurrentAccountSession(startingUserId) { }
    }
}
