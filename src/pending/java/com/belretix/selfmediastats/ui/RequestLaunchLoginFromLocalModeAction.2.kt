/*
 * Packages the request to leave local mode and start login as a no-argument callback. The
 * constructor captures two busy flags, the login and opportunity collaborators, and two shared
 * state holders. invoke hands all of them by name to requestLaunchLoginFromLocalMode and adds no
 * logic of its own.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

/**
 * logoutCleanupBusy and launchAuthBusy are plain Booleans fixed at construction. An instance
 * therefore keeps passing those values until a new one is built, even if the caller's flags
 * change.
 */
internal class RequestLaunchLoginFromLocalModeAction(
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
) : () -> Unit {
    /**
     * Only explicitAccountClearInProgressState and forceLoginAfterLogoutState are shared holders
     * that the callee can update. Every other argument is a collaborator object or one of the
     * fixed Booleans.
     */
    override fun invoke() {
        // The returned flag is ignored; callers only need the side effect.
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy = logoutCleanupBusy,
            launchAuthBusy = launchAuthBusy,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
            oneClickLoginCoordinator = oneClickLoginCoordinator,
            authFlowStateHolder = authFlowStateHolder,
            viewModel = viewModel,
            opportunityRepository = opportunityRepository,
            explicitAccountClearInProgressState = explicitAccountClearInProgressState,
            forceLoginAfterLogoutState = forceLoginAfterLogoutState,
            accountSessionStore = accountSessionStore,
        )
    }
}
