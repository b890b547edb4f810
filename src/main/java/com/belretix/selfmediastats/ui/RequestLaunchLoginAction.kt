/*
 * Binds the arguments of requestLaunchLoginFromLocalMode into a no-argument () -> Unit object, so
 * the request can be handed to anything that expects a plain callback. The constructor captures
 * two busy flags, the detail request coordinator, two account coordinators, an AuthFlowViewModel,
 * the SelfMediaStatsViewModel, the repository, two MutableState<Boolean> holders and the session
 * store. invoke forwards all eleven by name and returns nothing.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

internal class RequestLaunchLoginAction(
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
