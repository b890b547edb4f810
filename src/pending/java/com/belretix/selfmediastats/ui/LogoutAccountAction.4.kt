/*
 * Packages logout as a no-argument callback. It hands logoutAccount the coordinators, the
 * repositories, the session store, and shared state holders for pending navigation after login,
 * cloud restore, cleanup failure and the launch auth message. Holding all of these in one object
 * lets a caller give the UI a single () -> Unit. The busy flag is a plain Boolean captured at
 * construction, so invoke passes the busy state as it was then. The MutableState holders are
 * references, so the logout function works on their live contents.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

internal class LogoutAccountAction(
    private val logoutCleanupBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val pendingAuthenticatedMineDestination: MutableState<MineSubScreen?>,
    private val pendingAuthenticatedMineDestinationOwnerUserId: MutableState<String?>,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val logoutCleanupFailed: MutableState<Boolean>,
    private val postLoginSyncUserId: MutableState<String?>,
    private val pendingCloudRestoreUserId: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val accountSessionStore: SessionStore,
    private val launchAuthMessage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // All eighteen captured fields are forwarded by name on each call, and nothing is read or
        // changed before the hand-off.
        logoutAccount(
            logoutCleanupBusy = logoutCleanupBusy,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
            oneClickLoginCoordinator = oneClickLoginCoordinator,
            authFlowStateHolder = authFlowStateHolder,
            viewModel = viewModel,
            opportunityRepository = opportunityRepository,
            explicitAccountClearInProgress = explicitAccountClearInProgress,
            pendingAuthenticatedMineDestination = pendingAuthenticatedMineDestination,
            pendingAuthenticatedMineDestinationOwnerUserId = pendingAuthenticatedMineDestinationOwnerUserId,
            pendingOpportunityTabAfterLogin = pendingOpportunityTabAfterLogin,
            forceLoginAfterLogout = forceLoginAfterLogout,
            logoutCleanupFailed = logoutCleanupFailed,
            postLoginSyncUserId = postLoginSyncUserId,
            pendingCloudRestoreUserId = pendingCloudRestoreUserId,
            authRepository = authRepository,
            accountSessionStore = accountSessionStore,
            launchAuthMessage = launchAuthMessage,
        )
    }
}
