package com.belretix.selfmediastats.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.membership.redemptionFailed
import com.belretix.selfmediastats.sync.CloudSyncApi
import com.belretix.selfmediastats.sync.CloudSyncRepository
import com.belretix.selfmediastats.sync.CloudSyncScheduler
import com.belretix.selfmediastats.sync.CloudSyncStatus
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(
    application: Application,
) : ViewModel() {
    private val repository = DealRepository.getInstance(application)
    private val appContext: Context = application.applicationContext
    private val accountStateLifecycleCoordinator = buildAccountStateLifecycleCoordinator(application)
    private val cloudSyncScheduler = CloudSyncScheduler()
    private val message = MutableStateFlow<String?>(null)
    private val homeRefreshing = MutableStateFlow(false)
    private val accountSyncState = MutableStateFlow(AccountSyncUiState())
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())
    private val mutableMembershipCodeRedemptionState = MutableStateFlow(MembershipCodeRedemptionUiState())
    private var membershipCodeRedemptionJob: Job? = null
    private var membershipCodeRedemptionRecoveryUserId: String? = null
    private val sessionStore = application.sessionStore
    private val accountScopeResolved = MutableStateFlow(false)
    private val activeAccountSession = MutableStateFlow<UserSession?>(null)
    private var homeRefreshGeneration = 0L
    private var accountSyncGeneration = 0L
    private var accountSyncJob: Job? = null
    private var homeRefreshJob: Job? = null
    private var postLoginSyncUserId: String? = null

    fun deferAccountSync() {
        // Returns early when another account sync operation already holds the claim, so two sync
        // operations never overlap.
        if (!claimAccountSyncOperation()) return
        launchAccountSync("暂不处理云端同步失败") { generation ->
            val session = sessionStore.readSession() ?: return@launchAccountSync
            applyForCurrentAccountSession(
                userId = session.userId,
                generation = generation,
            ) {
                deferAccountSyncAction(session)
            }
            requireCurrentAccountSession(session.userId, generation)
            message.value = "已暂不处理云端同步"
        }
    }

    fun requestClearRemoteDeals() {
        mutateAccountSyncState { state ->
            state.showAccountSyncDialog(AccountSyncDialog.ClearRemoteConfirm)
        }
    }

    fun confirmClearRemoteDeals() {
        if (!claimAccountSyncOperation()) return
        launchAccountSync("清空云端失败") { generation ->
            val syncRepository = createCloudSyncRepositoryOrReport() ?: return@launchAccountSync
            val session = sessionStore.readSession()
            if (session == null) {
                message.value = "请先登录账号"
                return@launchAccountSync
            }
            syncRepository.clearRemoteDealsAndKeepLocal()
            // The call above suspends. A logout during it bumps the generation, so confirm the
            // same user and generation before touching state or messages.
            requireCurrentAccountSession(session.userId, generation)
            // A failed remote clear stops here, so the local clear action and the success message
            // are skipped.
            if (syncRepository.state.value.status == CloudSyncStatus.Failed) {
                message.value = syncRepository.state.value.message ?: "清空云端失败"
                return@launchAccountSync
            }
            applyForCurrentAccountSession(
                userId = session.userId,
                generation = generation,
            ) {
                confirmClearRemoteDealsAction(session)
            }
            // Check again, because the action above may also have suspended.
            requireCurrentAccountSession(session.userId, generation)
            message.value = "云端商单数据已清空，本机数据已保留"
        }
    }

    fun cancelAccountSyncForLogout() {
        // Bumping the generations makes any in-flight account work stale.
        accountSyncGeneration += 1L
        homeRefreshGeneration += 1L
        accountSyncJob?.cancel()
        homeRefreshJob?.cancel()
        accountSyncJob = null
        // Forget the pending post-login sync so a later login does not reuse it.
        postLoginSyncUserId = null
        homeRefreshJob = null
        accountSyncState.value = accountSyncState.value.resetAccountSyncForLogout()
        homeRefreshing.value = false
        cloudSyncScheduler.cancel(appContext)
    }

    fun clearAccountStateForLogout(): Boolean {
        membershipCodeRedemptionRecoveryUserId = null
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value = MembershipCodeRedemptionUiState()
        val invalidated = accountStateLifecycleCoordinator.invalidate()
        // When nothing was invalidated and no session is active, the local scope is marked
        // resolved here, so account-scoped UI does not keep waiting.
        if (!invalidated && activeAccountSession.value == null) {
            resolveLocalAccountScope()
        }
        return invalidated
    }

    fun clearAccountStateForSessionRecovery(): Boolean {
        val sessionUserId = activeAccountSession.value?.userId
        val currentState = mutableMembershipCodeRedemptionState.value
        // Only restore when a signed-in user had something worth keeping: typed input, a pending
        // idempotency key or a result.
        val hadRecoverableState = sessionUserId != null && (
            currentState.input.isNotBlank() ||
                currentState.pendingIdempotencyKey != null ||
                currentState.result != null
            )
        // A submission still in flight is turned into a failed, non-submitting state, so the
        // restored form does not stay stuck on submitting.
        val recoveredState = if (currentState.isSubmitting) {
            currentState.redemptionFailed(
                message = null,
                idempotencyKeyToClear = null,
            )
        } else {
            currentState
        }
        // The redemption state was read before invalidate() and is written back after it, so the
        // user's form survives whatever invalidation does to this flow.
        val invalidated = accountStateLifecycleCoordinator.invalidate()
        if (!invalidated && activeAccountSession.value == null) {
            resolveLocalAccountScope()
        }
        if (hadRecoverableState) {
            // Remember which user the restored state belongs to.
            membershipCodeRedemptionRecoveryUserId = sessionUserId
            mutableMembershipCodeRedemptionState.value = recoveredState
        }
        return invalidated
    }

    private fun resolveLocalAccountScope() {
        accountScopeResolved.value = true
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
            accountScopeResolved = true,
        )
    }

    fun dismissAccountSyncDialogs() {
        mutateAccountSyncState { state ->
            state.dismissAccountSyncDialogs()
        }
    }

    private fun createCloudSyncRepositoryOrReport(
        emitGlobalMessage: Boolean = true,
    ): CloudSyncRepository? {
        // With no configured API, report it (unless told not to) and return null; callers then end
        // their operation early.
        val api: CloudSyncApi = HttpCloudSyncApi.from(appContext, sessionStore) ?: run {
            if (emitGlobalMessage) {
                message.value = "云同步服务未配置"
            }
            return null
        }
        return CloudSyncRepository(
            dataSource = repository,
            sessionStore = sessionStore,
            api = api,
            database = AppDatabase.getInstance(appContext),
        )
    }

    private suspend fun runMergeSync(
        syncRepository: CloudSyncRepository,
        userId: String,
        generation: Long,
        emitGlobalMessage: Boolean = true,
    ): Boolean {
        syncRepository.syncMerge()
        requireCurrentAccountSession(userId, generation)
        val state = syncRepository.state.value
        val outcome = accountSyncOutcomeForStatus(state.status)
        val resultMessage = when (outcome) {
            AccountSyncOutcome.Failed -> state.message ?: "云同步失败"
            AccountSyncOutcome.NeedsAttention -> "同步完成，但有 ${state.conflictCount} 条冲突需要处理"
            AccountSyncOutcome.Succeeded -> "云同步完成"
        }
        // A failed merge does not run the post-merge action; a merge with conflicts still does.
        if (outcome != AccountSyncOutcome.Failed) {
            applyForCurrentAccountSession(
                userId = userId,
                generation = generation,
            ) {
                runMergeSyncAction(userId)
            }
        }
        mutateAccountSyncState { accountSyncState ->
            accountSyncState.mergeSyncUiState(outcome, resultMessage, state)
        }
        if (emitGlobalMessage) {
            message.value = resultMessage
        }
        // Conflicts count as not succeeded, so callers only get true for a clean merge.
        return outcome == AccountSyncOutcome.Succeeded
    }
}
