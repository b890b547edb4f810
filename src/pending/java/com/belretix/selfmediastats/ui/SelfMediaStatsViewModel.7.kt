/*
 * ViewModel that keeps the app's account, sync, home refresh and membership code redemption state
 * in MutableStateFlows, built on the shared deal repository, the session store and an account
 * lifecycle coordinator. The method shown clears account state during session recovery: it reads
 * the active user and redemption state, invalidates through the coordinator, then writes back a
 * redemption state linked to that user when one is worth keeping.
 */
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
    /**
     * Holds the user id whose redemption state was kept by the last session recovery.
     */
    private var membershipCodeRedemptionRecoveryUserId: String? = null
    private val sessionStore = application.sessionStore
    private val accountScopeResolved = MutableStateFlow(false)
    private val activeAccountSession = MutableStateFlow<UserSession?>(null)
    private var homeRefreshGeneration = 0L
    private var accountSyncGeneration = 0L
    private var accountSyncJob: Job? = null
    private var homeRefreshJob: Job? = null
    private var postLoginSyncUserId: String? = null

    /**
     * Returns the coordinator's invalidate() result; if nothing was invalidated and no session is
     * active, the local account scope is resolved instead.
     */
    fun clearAccountStateForSessionRecovery(): Boolean {
        // Both reads happen before invalidate(), so they capture the state as it was before
        // invalidation.
        val sessionUserId = activeAccountSession.value?.userId
        val currentState = mutableMembershipCodeRedemptionState.value
        // Needs a signed-in user plus some input, a pending idempotency key or a result; blank
        // input with no key and no result keeps nothing.
        val hadRecoverableState = sessionUserId != null && (
            currentState.input.isNotBlank() ||
                currentState.pendingIdempotencyKey != null ||
                currentState.result != null
            )
        // A submission still in flight is turned into a failed state with no message and no key to
        // clear.
        val recoveredState = if (currentState.isSubmitting) {
            currentState.redemptionFailed(
                message = null,
                idempotencyKeyToClear = null,
            )
        } else {
            currentState
        }
        val invalidated = accountStateLifecycleCoordinator.invalidate()
        if (!invalidated && activeAccountSession.value == null) {
            resolveLocalAccountScope()
        }
        // Written after invalidation, so this recovered state is the one left visible.
        if (hadRecoverableState) {
            membershipCodeRedemptionRecoveryUserId = sessionUserId
            mutableMembershipCodeRedemptionState.value = recoveredState
        }
        return invalidated
    }

}
