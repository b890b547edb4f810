/*
 * Turns logoutAccount into a no-argument callback. The constructor captures eighteen values: three
 * coordinators, two repositories, the session store, the main and auth view models, a busy flag
 * and nine MutableState holders. Each call forwards all of them by name.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

/**
 * logoutCleanupBusy is a Boolean fixed at construction, so only a new instance sees a busy state
 * that changes later. The nine holders are shared references whose contents logoutAccount reads
 * and writes when it runs.
 */
internal class LogoutAccountAction(
    private val logoutCleanupBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgressDelegate: MutableState<Boolean>,
    private val pendingAuthenticatedMineDestinationDelegate: MutableState<MineSubScreen?>,
    private val pendingAuthenticatedMineDestinationOwnerUserIdDelegate: MutableState<String>,
    private val pendingOpportunityTabAfterLoginDelegate: MutableState<OpportunityListTab?>,
    private val forceLoginAfterLogoutDelegate: MutableState<Boolean>,
    private val logoutCleanupFailedDelegate: MutableState<Boolean>,
    private val postLoginSyncUserIdDelegate: MutableState<String>,
    private val pendingCloudRestoreUserIdDelegate: MutableState<String>,
    private val authRepository: AuthRepository,
    private val accountSessionStore: SessionStore,
    private val launchAuthMessageDelegate: MutableState<String>
) : () -> Unit {
    /**
     * The call takes no arguments, so everything logoutAccount needs must come through the
     * constructor.
     */
    override fun invoke() {
        // Four holders are MutableState<String> (the owner user id, the post-login sync user id,
        // the pending cloud-restore user id and the launch auth message) and three are
        // MutableState<Boolean>. Passing by name keeps them from being mixed up if either
        // parameter list is reordered.
        logoutAccount(
            logoutCleanupBusy = logoutCleanupBusy,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
            oneClickLoginCoordinator = oneClickLoginCoordinator,
            authFlowStateHolder = authFlowStateHolder,
            viewModel = viewModel,
            opportunityRepository = opportunityRepository,
            explicitAccountClearInProgressDelegate = explicitAccountClearInProgressDelegate,
            pendingAuthenticatedMineDestinationDelegate = pendingAuthenticatedMineDestinationDelegate,
            pendingAuthenticatedMineDestinationOwnerUserIdDelegate = pendingAuthenticatedMineDestinationOwnerUserIdDelegate,
            pendingOpportunityTabAfterLoginDelegate = pendingOpportunityTabAfterLoginDelegate,
            forceLoginAfterLogoutDelegate = forceLoginAfterLogoutDelegate,
            logoutCleanupFailedDelegate = logoutCleanupFailedDelegate,
            postLoginSyncUserIdDelegate = postLoginSyncUserIdDelegate,
            pendingCloudRestoreUserIdDelegate = pendingCloudRestoreUserIdDelegate,
            authRepository = authRepository,
            accountSessionStore = accountSessionStore,
            launchAuthMessageDelegate = launchAuthMessageDelegate
        )
    }
}
