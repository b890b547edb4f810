package com.belretix.selfmediastats.ui

import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Bound reference to the local loadOpportunityApplicationsInitial function of SelfMediaStatsApp.
 */
internal class LoadOpportunityApplicationsInitialReference(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val scope: CoroutineScope,
    private val opportunityApplicationsState: State<OpportunityApplicationsState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : kotlin.jvm.functions.Function1<String, kotlin.Unit> {

    /**
     * The query is the per-call input. The session is the one captured at
     * construction. It may be null and is passed on as it is.
     */
    override fun invoke(query: String) {
        // opportunityApplicationsState is passed as a State holder rather than its value. The
        // callee therefore sees the value current at call time, not the value at construction.
        loadOpportunityApplicationsInitial(
            opportunityRepository,
            accountSession,
            scope,
            opportunityApplicationsState,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            query
        )
    }
}
