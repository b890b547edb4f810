/*
 * Wraps opening a submitted application as an (OpportunitySubmissionSummary) -> Unit function
 * value, so one object can be passed where such a lambda is expected. The constructor captures the
 * repository, optional session, scope, navigation and selection states and feedback objects, and
 * each invoke passes all of them, then the summary, to openOpportunityApplication.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary

import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are shared references, so writes through them are seen by every holder
 * of the same state objects, while accountSession stays the value given at construction.
 */
internal class OpportunityApplicationOpenHandler(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val scope: CoroutineScope,
    private val selectedTabState: MutableState<AppTab>,
    private val homeSubScreenState: MutableState<HomeSubScreen>,
    private val opportunityListTabState: MutableState<OpportunityListTab>,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val selectedOpportunityState: MutableState<Opportunity?>,
    private val homeSubScreenHistoryState: MutableState<List<HomeSubScreen>>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
) : (OpportunitySubmissionSummary) -> Unit {
    override fun invoke(summary: OpportunitySubmissionSummary) {
        openOpportunityApplication(
            opportunityRepository,
            accountSession,
            scope,
            selectedTabState,
            homeSubScreenState,
            opportunityListTabState,
            opportunityApplicationDetailCoordinator,
            selectedOpportunityState,
            homeSubScreenHistoryState,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            summary,
        )
    }
}
