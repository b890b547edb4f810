package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

class CloudSyncRepository(
    private val sessionStore: SessionStore,
    private val api: CloudSyncApi? = null,
    internal val database: AppDatabase? = null,
    private val syncState: MutableStateFlow<CloudSyncState> = MutableStateFlow(CloudSyncState())
) {

    suspend fun replaceLocalWithRemote() {
        cloudSyncSingleFlightCoordinator.run {
            val currentApi = api ?: error("云同步服务未配置")
            val userId = sessionStore.readSession()?.userId ?: error("请先登录账号")
            syncState.value = state.value.copy(status = CloudSyncStatus.Pending, error = null)
            try {
                if (database != null) {
                    val bootstrapRecords = currentApi.bootstrapV2()
                    // Each network call can take a while, so the session is rechecked after it and
                    // data fetched for one user is not applied after a switch to another.
                    requireCurrentAccountSession(startingUserId = userId)
                    val pulledRecords = currentApi.pullV2(null)
                    requireCurrentAccountSession(startingUserId = userId)
                    // Bootstrap and pull results are merged so an entity present in both keeps a
                    // single record.
                    val latestRecords = (bootstrapRecords + pulledRecords).highestVersionPerEntity()
                    // Empty remote data throws before the replace runs, so local data is kept and
                    // the state becomes Failed.
                    check(latestRecords.isNotEmpty()) { "云端没有账本数据" }
                    applyForCurrentAccountSession(startingUserId = userId) {
                        replaceLocalWithRemoteLedger(latestRecords, userId)
                    }
                } else {
                    val remoteDeals = currentApi.pull(updatedAfter = null)
                        .map(CloudDealEnvelope::toDeal)
                        .filter { it.deletedAt == null }
                    requireCurrentAccountSession(startingUserId = userId)
                    check(remoteDeals.isNotEmpty()) { "云端没有商单数据" }
                    applyForCurrentAccountSession(startingUserId = userId) {
                        replaceLocalWithRemoteDeals(remoteDeals)
                    }
                }
                // Make sure the account did not change while the remote data was being applied.
                requireCurrentAccountSession(startingUserId = userId)
                syncState.value = CloudSyncState(
                    status = CloudSyncStatus.Synced,
                    syncedAt = Instant.now()
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Rechecked before writing Failed, as the account may have changed during the
                // attempt.
                requireCurrentAccountSession(startingUserId = userId)
                syncState.value = state.value.copy(
                    status = CloudSyncStatus.Failed,
                    error = error.toUserFacingMessage("云端数据拉取失败，请稍后重试")
                )
            }
        }
    }

}
