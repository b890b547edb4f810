/*
 * Opens an opportunity promotion through a zero-argument function object that holds twenty values
 * captured at construction and passes them to openOpportunityPromotion in the order they are
 * declared. The session and the two busy flags are fixed when the object is built, while the
 * MutableState fields are shared holders for the form, selected opportunity, sub-screen, history,
 * tab and logout-related state. Calling code can therefore keep one instance and invoke it later
 * without supplying arguments. What the promotion step does with these values is decided by
 * openOpportunityPromotion, not here.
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
 * Bound reference to the local openOpportunityPromotion function of SelfMediaStatsApp.
 */
internal class OpenOpportunityPromotionReference(
    private val accountSession: UserSession?,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityCardFormState: MutableState<OpportunityCardFormState?>,
    private val selectedOpportunityState: MutableState<Opportunity?>,
    private val homeSubScreenState: MutableState<HomeSubScreen>,
    private val homeSubScreenHistoryState: MutableState<List<HomeSubScreen>>,
    private val selectedTabState: MutableState<AppTab>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
    private val mineSubScreenState: MutableState<MineSubScreen>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    /**
     * Takes no argument, so each call repeats the same inputs. accountSession is nullable and goes
     * through unchanged, and the two Boolean flags are values read at construction. An instance
     * built before a login finishes or before a busy flag clears still passes the earlier session
     * and flags, so a fresh instance is needed to reflect those changes.
     */
    override fun invoke() {
        // The MutableState values are passed as holders, unlike the flags. The callee therefore
        // reads and writes their values at call time. Many neighbouring parameters share the
        // MutableState type, so a swap still compiles but passes the wrong holder.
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
            explicitAccountClearInProgressState,
            forceLoginAfterLogoutState,
            accountSessionStore,
            opportunityCardFormRequestCoordinator,
            opportunityCardFormState,
            selectedOpportunityState,
            homeSubScreenState,
            homeSubScreenHistoryState,
            selectedTabState,
            mineSubScreenHistoryState,
            mineSubScreenState
        )
    }
}
