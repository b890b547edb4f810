package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Bound reference to the local loadMoreOpportunities function of SelfMediaStatsApp.
 */
internal class LoadMoreOpportunitiesReference(
    private val opportunityRepository: OpportunityRepository,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    /**
     * Takes no argument: every input comes from the values captured at construction.
     */
    override fun invoke() {
        loadMoreOpportunities(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary)
    }
}
