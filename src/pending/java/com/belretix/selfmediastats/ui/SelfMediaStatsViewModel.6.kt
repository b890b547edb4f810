package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.SyncDataChoice
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.points.PointsCenterUiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/** 负责登录会话、本地偏好与登出清理。 */
class SelfMediaStatsViewModel(
    private val repository: DealRepository,
    private val preferences: LocalAppPreferences,
    private val sessionStore: SessionStore,
    private val httpPlatformMessagesApi: PlatformMessagesApi,
    private val accountSyncService: AccountSyncService,
    private val appConfig: AppConfig,
    private val cloudSyncRepositoryFactory: CloudSyncRepositoryFactory,
    private val accountScopedWorkRegistry: AccountScopedWorkRegistry = AccountScopedWorkRegistry(),
    private val externalAccountStateLifecycleCoordinator: AccountStateLifecycleCoordinator? = null,
) : ViewModel() {
    private val accountStateLifecycleCoordinator =
        externalAccountStateLifecycleCoordinator
            ?: AccountStateLifecycleCoordinator(
                registry = accountScopedWorkRegistry,
                repository = repository,
                sessionStore = sessionStore,
                applyTransition = ::applyAccountStateTransition,
            )

    // 跟踪当前界面已接受的会话，以及该会话的作用域是否已就绪。
    private val activeAccountSession = MutableStateFlow<UserSession?>(null)
    private val accountScopeResolved = MutableStateFlow(false)
    private var membershipCodeRedemptionRecoveryUserId: String? = null

    /**
     * 激活给定会话的账号作用域。
     */
    fun activateAccountScope(session: UserSession) {
        accountStateLifecycleCoordinator.activate(session)
    }

    internal fun applyAccountStateTransition(session: UserSession?) {
        // Keep the scope unresolved while per-account state is cleared, so observers never treat
        // half-reset state as belonging to the new session. It becomes true again only after
        // activeAccountSession is set.
        accountScopeResolved.value = false
        // Capture the redemption state before the reset below. It survives only when the incoming
        // session belongs to the user recorded in membershipCodeRedemptionRecoveryUserId; a logout
        // (null session) always discards it.
        val recoverableChallenge =
            mutableMembershipCodeRedemptionState.value
                .takeIf { session != null && membershipCodeRedemptionRecoveryUserId == session.userId }

        // 取消进行中的账号同步与会员相关任务。
        cancelAccountSyncForLogout()
        membershipPaymentPollingJob?.cancel()
        membershipPaymentPollingJob = null
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value =
            recoverableChallenge ?: MembershipCodeRedemptionUiState()
        // Clear the recovery marker once any session has been applied, so a saved challenge is
        // restored at most once. On logout the marker is kept.
        if (session != null) {
            membershipCodeRedemptionRecoveryUserId = null
        }
        mutableMembershipCenterState.value = MembershipCenterUiState()
        mutablePointsCenterState.value = PointsCenterUiState()
        mutablePlatformMessagesUiState.value =
            resetPlatformMessagesForAccount(mutablePlatformMessagesUiState.value)
        mutableBadgeAcquisitionQueue.value = emptyList()

        // 清除上一个账号的提示消息。
        message.value = null
        if (session == null) {
            ledgerLimit.value = 1
        }

        // Without a session, the ledger policy must be queried again. With a session, it is
        // resolved for that user ID.
        ledgerPolicyResolution.value =
            if (session == null) {
                LedgerPolicyResolution(resolvedForUserId = null, ledgerQueryRequired = true)
            } else {
                LedgerPolicyResolution(resolvedForUserId = session.userId, ledgerQueryRequired = false)
            }
        activeAccountSession.value = session
        accountScopeResolved.value = true
        // On logout, mark the membership center as loading after the reset above; otherwise the
        // fresh default state would replace this flag.
        if (session == null) {
            mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(isLoading = true)
        }
    }

    /**
     * 在 ViewModel 作用域中注册并启动绑定当前账号身份的工作。
     */
    internal fun launchAccountScopedWork(
        operation: suspend AccountScopedWork.() -> Unit,
    ): Job = accountScopedWorkRegistry.launch(viewModelScope, operation)

    /**
     * 确认工作仍属于当前作用域，且已保存的会话仍是该工作所属的账号。
     */
    internal suspend fun requireCurrentAccountScope(work: AccountScopedWork) {
        // Both checks are needed: the registry confirms the work's scope is current, and the
        // stored session must still match the work's user ID.
        accountScopedWorkRegistry.requireCurrent(work)
        val userId = sessionStore.readSession()?.userId
        if (userId != work.identity.userId) {
            // 会话已切换到其他账号时中止旧作用域的工作。
            throw CancellationException("Account session changed")
        }
    }

    private fun isCurrentAccountScope(work: AccountScopedWork): Boolean =
        accountScopedWorkRegistry.isCurrent(work)

    /**
     * 在本地记录延后恢复云端数据的选择。
     */
    fun deferPostLoginCloudRestore(userId: String) {
        // The sync state changes at once; the preference write below happens only for the matching
        // current account.
        mutateAccountSyncState { it.deferPostLoginCloudRestore() }
        launchAccountScopedWork {
            requireCurrentAccountScope(this)
            if (identity.userId != userId) {
                return@launchAccountScopedWork
            }
            preferences.setSyncDataChoice(userId, SyncDataChoice.Deferred)
            // Check again after the suspending write, because the account may have changed while
            // it ran.
            requireCurrentAccountScope(this)
        }
    }

    /**
     * 将本地数据与当前账号的云端数据合并同步。
     */
    fun chooseMergeAccountSync() {
        // Returns without starting anything if the sync operation cannot be claimed.
        if (!claimAccountSyncOperation()) return
        launchAccountSync("云同步失败") { generation ->
            val syncRepository = createCloudSyncRepositoryOrReport() ?: return@launchAccountSync
            val userId = sessionStore.readSession()?.userId
            if (userId == null) {
                message.value = "请先登录账号"
                return@launchAccountSync
            }
            applyForCurrentAccountSession(userId, generation) {
                preferences.setSyncDataChoice(userId, SyncDataChoice.Merge)
                preferences.setDealAutoSyncEnabled(userId, enabled = true)
            }
            runMergeSync(syncRepository, userId, generation)
        }
    }

    /**
     * 弹出仅拉取云端数据的确认对话框。
     */
    fun chooseRemoteOnlyAccountSync() {
        mutateAccountSyncState { showAccountSyncDialog(it, AccountSyncDialog.RemoteOnlyConfirm) }
    }

    /**
     * 确认后仅拉取云端数据进行同步。
     */
    fun confirmRemoteOnlyAccountSync() {
        if (!claimAccountSyncOperation()) return
        launchAccountSync("云端数据拉取失败") { generation ->
            val syncRepository = createCloudSyncRepositoryOrReport() ?: return@launchAccountSync
            val userId = sessionStore.readSession()?.userId
            if (userId == null) {
                message.value = "请先登录账号"
                return@launchAccountSync
            }
            applyForCurrentAccountSession(userId, generation) {
                preferences.setSyncDataChoice(userId, SyncDataChoice.RemoteOnly)
                preferences.setDealAutoSyncEnabled(userId, enabled = true)
            }
            runRemoteOnlySync(syncRepository, userId, generation)
        }
    }

}
