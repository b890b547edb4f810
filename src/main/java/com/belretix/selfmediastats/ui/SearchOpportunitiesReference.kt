package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Bound reference to the local searchOpportunities function of SelfMediaStatsApp.
 */
internal class SearchOpportunitiesReference(
    private val opportunityRepository: OpportunityRepository,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : kotlin.jvm.functions.Function1<String, kotlin.Unit> {

    override fun invoke(query: String) {
        // The query goes last, after the four captured values.
        searchOpportunities(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary, query)
    }
}
