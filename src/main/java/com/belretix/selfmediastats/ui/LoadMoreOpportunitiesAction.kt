/*
 * Wraps the load-more request in a Function0 object, so the repository, coroutine scope and
 * feedback collaborators are bound once and every later call passes them, unchanged and in this
 * order, to loadMoreOpportunities.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

internal class LoadMoreOpportunitiesAction(
    private val opportunityRepository: OpportunityRepository,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : Function0<Unit> {

    override fun invoke() {
        loadMoreOpportunities(
            opportunityRepository,
            scope,
            accountFeedbackCoordinator,
            accountFeedbackBoundary
        )
    }
}
