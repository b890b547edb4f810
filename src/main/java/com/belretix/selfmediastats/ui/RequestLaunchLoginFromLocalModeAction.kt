/*
 * Captures what requestLaunchLoginFromLocalMode needs to start a login from local mode and exposes
 * it as a no-argument callable. It takes no session, only the two busy flags plus the
 * coordinators, view models, repository and session store. The two MutableState flags are shared
 * with the caller, so changes either side makes are visible to the other.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

internal class RequestLaunchLoginFromLocalModeAction(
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
    private val accountSessionStore: SessionStore
) : Function0<Unit> {

    /**
     * The busy flags are the values seen at construction, not live ones; build a new action when
     * either changes, or invoke will pass the old values.
     */
    override fun invoke() {
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy,
            launchAuthBusy,
            opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowStateHolder,
            viewModel,
            opportunityRepository,
            explicitAccountClearInProgress,
            forceLoginAfterLogout,
            accountSessionStore
        )
    }
}
