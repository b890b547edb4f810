/*
 * Packages the logout step as a no-argument callback. The constructor captures every collaborator
 * and shared state holder that logoutAccount takes, and invoke forwards them unchanged. Because
 * the class implements () -> Unit, an instance can be passed to any parameter that expects a plain
 * callback, and the caller never writes out the long argument list itself.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

/**
 * logoutCleanupBusy is a plain Boolean copied when the action is built, so an instance keeps
 * passing that value even if the caller's busy flag changes later. The MutableState fields, by
 * contrast, are shared holders: the callee gets the same objects the caller holds, so their
 * current values can be read and replaced through them.
 */
internal class LogoutAccountAction(
    private val logoutCleanupBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val pendingAuthenticatedMineDestinationState: MutableState<MineSubScreen?>,
    private val pendingAuthenticatedMineDestinationOwnerUserIdState: MutableState<String?>,
    private val pendingOpportunityTabAfterLoginState: MutableState<OpportunityListTab?>,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val logoutCleanupFailedState: MutableState<Boolean>,
    private val postLoginSyncUserIdState: MutableState<String?>,
    private val pendingCloudRestoreUserIdState: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val accountSessionStore: SessionStore,
    private val launchAuthMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Every argument goes by name to the parameter of the same name, so a reordering of
        // logoutAccount's parameters cannot mismatch them. invoke itself checks nothing, not even
        // logoutCleanupBusy, before the call.
        logoutAccount(
            logoutCleanupBusy = logoutCleanupBusy,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
            oneClickLoginCoordinator = oneClickLoginCoordinator,
            authFlowStateHolder = authFlowStateHolder,
            viewModel = viewModel,
            opportunityRepository = opportunityRepository,
            explicitAccountClearInProgressState = explicitAccountClearInProgressState,
            pendingAuthenticatedMineDestinationState = pendingAuthenticatedMineDestinationState,
            pendingAuthenticatedMineDestinationOwnerUserIdState = pendingAuthenticatedMineDestinationOwnerUserIdState,
            pendingOpportunityTabAfterLoginState = pendingOpportunityTabAfterLoginState,
            forceLoginAfterLogoutState = forceLoginAfterLogoutState,
            logoutCleanupFailedState = logoutCleanupFailedState,
            postLoginSyncUserIdState = postLoginSyncUserIdState,
            pendingCloudRestoreUserIdState = pendingCloudRestoreUserIdState,
            authRepository = authRepository,
            accountSessionStore = accountSessionStore,
            launchAuthMessageState = launchAuthMessageState,
        )
    }
}
