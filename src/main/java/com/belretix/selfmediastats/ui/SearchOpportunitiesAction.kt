/*
 * Binds the repository, coroutine scope and feedback collaborators once and exposes searching as a
 * one-argument callable, so a UI can pass only the typed keyword.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

internal class SearchOpportunitiesAction(
    private val opportunityRepository: OpportunityRepository,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : Function1<String, Unit> {

    /**
     * The keyword is forwarded unchanged, including an empty string.
     */
    override fun invoke(keyword: String) {
        searchOpportunities(
            opportunityRepository,
            scope,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            keyword
        )
    }
}
