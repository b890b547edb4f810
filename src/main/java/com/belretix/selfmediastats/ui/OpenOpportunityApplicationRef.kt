/*
 * Packs every argument that openOpportunityApplication needs, except the summary, into one
 * (OpportunitySubmissionSummary) -> Unit object, so a caller holding only a summary can trigger
 * it. The constructor captures the repository, session, coroutine scope, two coordinators, the
 * feedback boundary and five MutableState holders. invoke adds the summary and forwards all twelve
 * values by name. The holders are shared references, so any write the called function makes to
 * them is visible to every other reader of the same holders.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary
import kotlinx.coroutines.CoroutineScope

internal class OpenOpportunityApplicationRef(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession,
    private val scope: CoroutineScope,
    private val selectedTab: MutableState<AppTab>,
    private val homeSubScreen: MutableState<HomeSubScreen>,
    private val opportunityListTab: MutableState<OpportunityListTab>,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
) : (OpportunitySubmissionSummary) -> Unit {
    /**
     * Keeps no state of its own between calls: repeated summaries reuse the same captured scope,
     * coordinators and holders.
     */
    override fun invoke(summary: OpportunitySubmissionSummary) {
        openOpportunityApplication(
            opportunityRepository = opportunityRepository,
            accountSession = accountSession,
            scope = scope,
            selectedTab = selectedTab,
            homeSubScreen = homeSubScreen,
            opportunityListTab = opportunityListTab,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            selectedOpportunity = selectedOpportunity,
            homeSubScreenHistory = homeSubScreenHistory,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
            summary = summary,
        )
    }
}
