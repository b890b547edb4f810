package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.membership.MembershipApi
import com.belretix.selfmediastats.membership.MembershipPlan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * With a null api, every sync ends Failed; with a null database, sync takes the legacy path.
 */
class CloudSyncRepository(
    private val dealRepository: DealRepository,
    private val sessionStore: SessionStore,
    private val api: CloudSyncApi? = null,
    private val database: AppDatabase? = null
) {
    private val _state = MutableStateFlow(CloudSyncState())
    val state: StateFlow<CloudSyncState> = _state

    suspend fun syncNow() {
        // 1) 读取当前套餐，根据套餐决定同步策略；无会员接口时按 Pro 处理。
        val plan = (api as? MembershipApi)?.entitlement()?.plan ?: MembershipPlan.Pro
        when (cloudSyncAccessFor(plan)) {
            CloudSyncAccess.BackupOnly -> backupOnly()
            CloudSyncAccess.Bidirectional -> syncMerge()
        }
    }

    suspend fun previewRemoteDeals(): CloudSyncPreview {
        // 1) 校验当前环境是否具备云同步能力。
        val cloudApi = api ?: error("云同步服务未配置")
        // 2) 读取登录账号，拉取云端交易预览，并确认账号在此期间未切换。
        val userId = sessionStore.readSession()?.userId ?: error("请先登录账号")
        val remote = cloudApi.previewRemoteDeals()
        // Re-check the session after the suspending fetch, so remote deals are never returned for
        // an account that was switched while the request ran.
        requireCurrentAccountSession(userId)
        return remote
    }

    /**
     * syncMerge and backupOnly share one coordinator, so both sync paths run through it.
     */
    suspend fun syncMerge() = cloudSyncSingleFlightCoordinator.run {
        // 1) 校验 API 和会话是否存在。
        val cloudApi = api
        if (cloudApi == null) {
            // Unlike previewRemoteDeals, sync failures are reported through state instead of being
            // thrown.
            _state.value = CloudSyncState(CloudSyncStatus.Failed, error = "云同步服务未配置")
            return@run
        }
        val userId = sessionStore.readSession()?.userId
        if (userId == null) {
            _state.value = CloudSyncState(CloudSyncStatus.Failed, error = "请先登录账号")
            return@run
        }
        // 2) 有数据库时走按类型记录同步，否则回退旧版同步。
        val syncDatabase = database
        if (syncDatabase != null) {
            syncTyped(cloudApi, syncDatabase, userId, readRemoteData = true)
        } else {
            syncLegacy(cloudApi, userId, readRemoteData = true)
        }
    }

    suspend fun backupOnly() = cloudSyncSingleFlightCoordinator.run {
        // 1) 校验 API 和会话是否存在。
        val cloudApi = api
        if (cloudApi == null) {
            _state.value = CloudSyncState(CloudSyncStatus.Failed, error = "云同步服务未配置")
            return@run
        }
        val userId = sessionStore.readSession()?.userId
        if (userId == null) {
            _state.value = CloudSyncState(CloudSyncStatus.Failed, error = "请先登录账号")
            return@run
        }
        // 2) 只把本地数据上传到云端，不读取云端数据合并回本地。
        val syncDatabase = database
        if (syncDatabase != null) {
            syncTyped(cloudApi, syncDatabase, userId, readRemoteData = false)
        } else {
            syncLegacy(cloudApi, userId, readRemoteData = false)
        }
    }

}
