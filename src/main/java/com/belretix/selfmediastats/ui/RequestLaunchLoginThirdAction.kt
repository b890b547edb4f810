/*
 * Holds the eleven inputs of requestLaunchLoginFromLocalMode and exposes the call as a () -> Unit,
 * so it can be given to code that takes only a no-argument action. The inputs are two busy flags,
 * three coordinators, an AuthFlowViewModel, the SelfMediaStatsViewModel, the opportunity
 * repository, two MutableState<Boolean> holders and the session store. invoke hands them on by
 * name, unchanged, and returns nothing.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

internal class RequestLaunchLoginThirdAction(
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
