/*
 * Wraps the first load of applications for one tab as a (String) -> Unit function value. Invoke
 * forwards the captured repository, session, scope, applications state and feedback objects, then
 * the tab key, to loadOpportunityApplicationsInitial.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.State

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityRepository

import kotlinx.coroutines.CoroutineScope

internal class OpportunityApplicationsInitialLoadHandler(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val scope: CoroutineScope,
    private val opportunityApplicationsState: State<OpportunityApplicationsState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
) : (String) -> Unit {
    /**
     * The tab key is passed through unchecked, and opportunityApplicationsState is read-only
     * State, so nothing here can write it.
     */
    override fun invoke(tabKey: String) {
        loadOpportunityApplicationsInitial(
            opportunityRepository,
            accountSession,
            scope,
            opportunityApplicationsState,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            tabKey,
        )
    }
}
