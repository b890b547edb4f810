/*
 * Binds the open-promotion step to a fixed set of session, auth, repository and navigation values,
 * and exposes it as a no-argument callable that hands them all to openOpportunityPromotion in
 * declared order. The nullable session and the two busy flags are plain values copied in when the
 * object is built. Every MutableState is a shared holder, so the callee sees the current
 * navigation, form and selection state and can change it. A new instance is needed whenever the
 * session or either busy flag changes, or the call will act on stale values.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository

/**
 * accountSession may be null; the null case is passed through as is, and no check happens here.
 */
internal class OpenOpportunityPromotionAction(
    private val accountSession: UserSession?,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val homeSubScreen: MutableState<HomeSubScreen>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val selectedTab: MutableState<AppTab>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val mineSubScreen: MutableState<MineSubScreen>
) : Function0<Unit> {

    /**
     * Order is the only guard here: the Boolean pair logoutCleanupBusy/launchAuthBusy and the
     * MutableState<Boolean> pair explicitAccountClearInProgress/forceLoginAfterLogout would still
     * compile if swapped.
     */
    override fun invoke() {
        openOpportunityPromotion(
            accountSession,
            logoutCleanupBusy,
            launchAuthBusy,
            opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowStateHolder,
            viewModel,
            opportunityRepository,
            explicitAccountClearInProgress,
            forceLoginAfterLogout,
            accountSessionStore,
            opportunityCardFormRequestCoordinator,
            opportunityCardForm,
            selectedOpportunity,
            homeSubScreen,
            homeSubScreenHistory,
            selectedTab,
            mineSubScreenHistory,
            mineSubScreen
        )
    }
}
