/*
 * Packages loading more applications as a no-argument function value, and invoke passes the
 * captured repository, session, scope and feedback objects to loadMoreOpportunityApplications.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityRepository

import kotlinx.coroutines.CoroutineScope

internal class OpportunityApplicationsLoadMoreHandler(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
) : () -> Unit {
    /**
     * Unlike the initial load, no tab key or applications state is captured here.
     */
    override fun invoke() {
        loadMoreOpportunityApplications(
            opportunityRepository,
            accountSession,
            scope,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
        )
    }
}
