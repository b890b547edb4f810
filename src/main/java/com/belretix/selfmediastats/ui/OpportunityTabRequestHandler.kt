/*
 * Routes a request to switch the opportunity list tab through requestOpportunityTab, packaged as
 * an (OpportunityListTab) -> Unit function value. It captures every collaborator the favorite
 * toggle handler does, plus the current tab state, a nullable pending-tab-after-login state and
 * the read-only applications state. Each invoke forwards all of them with the requested tab.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityRepository

import kotlinx.coroutines.CoroutineScope

/**
 * The field order differs from the favorite toggle handler. Invoke passes arguments by position,
 * so reordering this list or requestOpportunityTab's parameters without the other could silently
 * swap same-typed values, such as the two Boolean flags or the two MutableState<Boolean> fields,
 * with no compile error.
 */
internal class OpportunityTabRequestHandler(
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountSession: UserSession?,
    private val opportunityListTabState: MutableState<OpportunityListTab>,
    private val pendingOpportunityTabAfterLoginState: MutableState<OpportunityListTab?>,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val opportunityApplicationsState: State<OpportunityApplicationsState>,
) : (OpportunityListTab) -> Unit {
    /**
     * logoutCleanupBusy and launchAuthBusy reach requestOpportunityTab as the values they held
     * when this object was built, not as current state.
     */
    override fun invoke(tab: OpportunityListTab) {
        requestOpportunityTab(
            opportunityApplicationDetailCoordinator,
            accountSession,
            opportunityListTabState,
            pendingOpportunityTabAfterLoginState,
            logoutCleanupBusy,
            launchAuthBusy,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowStateHolder,
            viewModel,
            opportunityRepository,
            explicitAccountClearInProgressState,
            forceLoginAfterLogoutState,
            accountSessionStore,
            scope,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            opportunityApplicationsState,
            tab,
        )
    }
}
