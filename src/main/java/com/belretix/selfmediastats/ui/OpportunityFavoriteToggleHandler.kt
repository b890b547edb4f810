/*
 * Turns the favorite toggle for one opportunity into an (Opportunity) -> Unit function value. The
 * constructor gathers the repository, session, scope, login coordinators, view models, session
 * store, logout-related flags and feedback objects. Each invoke passes them all, followed by the
 * opportunity, to toggleOpportunityFavorite in one fixed order.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityRepository

import kotlinx.coroutines.CoroutineScope

/**
 * logoutCleanupBusy and launchAuthBusy are plain Boolean values fixed at construction, not State,
 * so a handler built while either was true keeps passing true. Only a newly built handler picks up
 * a change. The two MutableState<Boolean> fields, by contrast, are shared and live.
 */
internal class OpportunityFavoriteToggleHandler(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val scope: CoroutineScope,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
) : (Opportunity) -> Unit {
    override fun invoke(opportunity: Opportunity) {
        toggleOpportunityFavorite(
            opportunityRepository,
            accountSession,
            scope,
            logoutCleanupBusy,
            launchAuthBusy,
            opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowStateHolder,
            viewModel,
            explicitAccountClearInProgressState,
            forceLoginAfterLogoutState,
            accountSessionStore,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            opportunity,
        )
    }
}
