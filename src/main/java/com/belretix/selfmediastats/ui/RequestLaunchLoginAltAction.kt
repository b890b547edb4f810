/*
 * Captures every argument of requestLaunchLoginFromLocalMode so that the call can be passed around
 * and run later as a plain () -> Unit. The constructor takes the logout-cleanup and launch-auth
 * busy flags, three coordinators, two view models, the opportunity repository, the session store
 * and two MutableState<Boolean> holders. invoke passes all eleven values through by name without
 * changing any of them.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

internal class RequestLaunchLoginAltAction(
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
) : () -> Unit {
    override fun invoke() {
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy = logoutCleanupBusy,
            launchAuthBusy = launchAuthBusy,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
            oneClickLoginCoordinator = oneClickLoginCoordinator,
            authFlowStateHolder = authFlowStateHolder,
            viewModel = viewModel,
            opportunityRepository = opportunityRepository,
            explicitAccountClearInProgress = explicitAccountClearInProgress,
            forceLoginAfterLogout = forceLoginAfterLogout,
            accountSessionStore = accountSessionStore,
        )
    }
}
