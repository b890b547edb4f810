/*
 * Exposes returnFromOpportunities as a no-argument callable bound to the opportunity origin, the
 * open card form, the selected opportunity and the home navigation state. Each of these is a
 * MutableState shared with the caller, so one instance stays valid as they change, and any updates
 * the callee makes are seen by UI that holds the same states.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState

internal class ReturnFromOpportunitiesAction(
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val opportunityOrigin: MutableState<OpportunityOrigin>,
    private val homeSubScreen: MutableState<HomeSubScreen>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val selectedTab: MutableState<AppTab>
) : Function0<Unit> {

    override fun invoke() {
        returnFromOpportunities(
            opportunityApplicationDetailCoordinator,
            opportunityCardFormRequestCoordinator,
            opportunityCardForm,
            selectedOpportunity,
            opportunityOrigin,
            homeSubScreen,
            homeSubScreenHistory,
            selectedTab
        )
    }
}
