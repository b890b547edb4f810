/*
 * Wraps both request coordinators and the opportunity and navigation state holders into a
 * no-argument callback that passes them to returnFromOpportunities. Those holders are the card
 * form, selected opportunity, its origin, home sub-screen, sub-screen history and selected tab.
 * All six are shared MutableState holders, so the callee receives the same state objects the
 * caller observes.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState

private class ReturnFromOpportunities(
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val opportunityOrigin: MutableState<OpportunityOrigin>,
    private val homeSubScreen: MutableState<HomeSubScreen>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val selectedTab: MutableState<AppTab>,
) : () -> Unit {
    /**
     * Nothing is computed here; every call forwards the same eight references captured at
     * construction, matched by name.
     */
    override fun invoke() {
        returnFromOpportunities(
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
            opportunityCardForm = opportunityCardForm,
            selectedOpportunity = selectedOpportunity,
            opportunityOrigin = opportunityOrigin,
            homeSubScreen = homeSubScreen,
            homeSubScreenHistory = homeSubScreenHistory,
            selectedTab = selectedTab,
        )
    }
}
