package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LedgerRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(
    private val appContext: Context,
    private val repository: DealRepository,
    private val ledgerRepository: LedgerRepository,
    private val preferences: LocalAppPreferences,
    private val sessionStore: SessionStore,
) : ViewModel() {
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())

    private fun startAccountSync(trigger: AccountSyncTrigger) {
        // A sync is started only when the operation claim succeeds; otherwise the call does
        // nothing.
        if (!claimAccountSyncOperation()) return
        // Only a manual sync reports failures as a global message; post-login and other triggers
        // fail quietly.
        val emitGlobalMessage = trigger == AccountSyncTrigger.Manual
        launchAccountSync("同步检查失败", emitGlobalMessage) { authGeneration ->
            val session = sessionStore.readSession()
            if (session == null) {
                failAccountSync("请先登录账号", emitGlobalMessage)
                return@launchAccountSync
            }
            val syncAuthUserId = session.userId
            // After a login, guest ledgers are taken over by the account before syncing.
            if (trigger == AccountSyncTrigger.PostLogin) {
                // The user id and auth generation captured at launch are checked before and after
                // each step, so work begun under a login that has since changed stops before
                // touching data.
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
                // Guest ledgers are handed to the account before the cloud is read, so the
                // local-deal check below counts them as the account's own.
                ledgerRepository.claimGuestLedgersForAccount(syncAuthUserId)
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
            }
            val syncRepository = createCloudSyncRepositoryOrReport(emitGlobalMessage) ?: run {
                failAccountSync("云同步服务未配置", emitGlobalMessage)
                return@launchAccountSync
            }

            // After a login the saved data choice is ignored and the plan is resolved with a null
            // choice.
            if (trigger == AccountSyncTrigger.PostLogin) {
                val api = HttpCloudSyncApi.from(
                    context = appContext,
                    sessionStore = sessionStore,
                ) ?: run {
                    // The same quiet failure a post-login trigger already uses, since
                    // emitGlobalMessage is false here.
                    failAccountSync("云同步服务未配置", false)
                    return@launchAccountSync
                }
                // Unlike the general path, there is no fallback to the cached entitlement here.
                val entitlement = api.entitlement()
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
                val remotePreview = syncRepository.previewRemoteDeals()
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
                val plan = resolveAccountSyncPlan(
                    trigger,
                    uiState.value.allDeals.isNotEmpty(),
                    remotePreview.activeDealCount > 0,
                    null,
                    entitlement.plan,
                )
                // Stores the remote count and clears any earlier restore prompt before the plan
                // acts.
                mutateAccountSyncState { state ->
                    state.copy(
                        remoteDealCount = remotePreview.activeDealCount,
                        cloudRestorePrompt = null,
                    )
                }

                when (plan) {
                    AccountSyncPlan.UpgradeRequired -> {
                        // Falls back to "云端账本" when there is no current ledger or its name is
                        // blank.
                        val localLedgerName = ledgerSession.value.currentLedger?.name?.takeIf { it.isNotBlank() } ?: "云端账本"
                        mutateAccountSyncState { state ->
                            showCloudRestorePrompt(
                                state = state,
                                prompt = CloudRestorePrompt(
                                    localLedgerName = localLedgerName,
                                    cloudDealCount = remotePreview.activeDealCount,
                                    syncedAt = remotePreview.updatedAt,
                                ),
                            )
                        }
                    }
                    AccountSyncPlan.BackupOnly -> runBackupSync(syncRepository, syncAuthUserId, authGeneration)
                    AccountSyncPlan.Merge -> runMergeSync(syncRepository, syncAuthUserId, authGeneration, false)
                    // A post-login resolution must never yield these plans; reaching them is
                    // treated as an error.
                    AccountSyncPlan.RemoteOnly, AccountSyncPlan.AskUser -> error("登录后云账本检查返回了无效方案")
                }
                // Stops here so the general path below does not run a second sync.
                return@launchAccountSync
            }

            val api = HttpCloudSyncApi.from(
                context = appContext,
                sessionStore = sessionStore,
            )
            // Without an API, the last entitlement held by the membership center state is used.
            val entitlement = api
                ?.let { refreshEntitlementAndPolicy(it, syncAuthUserId) }
                ?: mutableMembershipCenterState.value.entitlement
            val remotePreview = syncRepository.previewRemoteDeals()
            requireCurrentAccountSession(syncAuthUserId, authGeneration)
            val hasLocalDeals = uiState.value.allDeals.isNotEmpty()
            val hasRemoteDeals = remotePreview.activeDealCount > 0
            val userId = syncAuthUserId
            val choice = preferences.getSyncDataChoice(userId)
            requireCurrentAccountSession(syncAuthUserId, authGeneration)
            mutateAccountSyncState { state ->
                state.copy(
                    remoteDealCount = remotePreview.activeDealCount,
                    cloudRestorePrompt = null,
                )
            }

            when (
                resolveAccountSyncPlan(
                    trigger,
                    hasLocalDeals,
                    hasRemoteDeals,
                    choice,
                    entitlement.plan,
                )
            ) {
                AccountSyncPlan.RemoteOnly -> runRemoteOnlySync(syncRepository, syncAuthUserId, authGeneration)
                AccountSyncPlan.Merge -> runMergeSync(syncRepository, syncAuthUserId, authGeneration)
                AccountSyncPlan.BackupOnly -> runBackupSync(syncRepository, syncAuthUserId, authGeneration)
                AccountSyncPlan.UpgradeRequired -> {
                    val localLedgerName = ledgerSession.value.currentLedger?.name?.takeIf { it.isNotBlank() } ?: "云端账本"
                    mutateAccountSyncState { state ->
                        showCloudRestorePrompt(
                            state = state,
                            prompt = CloudRestorePrompt(
                                localLedgerName = localLedgerName,
                                cloudDealCount = remotePreview.activeDealCount,
                                syncedAt = remotePreview.updatedAt,
                            ),
                        )
                    }
                }
                // No data is moved; the sync finishes in a state that leaves the strategy to the
                // user.
                AccountSyncPlan.AskUser -> {
                    requireCurrentAccountSession(syncAuthUserId, authGeneration)
                    mutateAccountSyncState(::finishAccountSyncWithStrategy)
                }
            }
        }
    }

}
