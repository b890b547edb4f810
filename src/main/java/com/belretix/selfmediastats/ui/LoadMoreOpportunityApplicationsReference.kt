package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Bound reference to the local loadMoreOpportunityApplications function of SelfMediaStatsApp.
 */
internal class LoadMoreOpportunityApplicationsReference(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    /**
     * This takes no argument. Unlike the initial load, it passes no query and no
     * applications State, only the captured session, which may be null.
     */
    override fun invoke() {
        loadMoreOpportunityApplications(
            opportunityRepository,
            accountSession,
            scope,
            accountFeedbackCoordinator,
            accountFeedbackBoundary
        )
    }
}
