/*
 * Captures everything requestOpportunityCard needs into an (Opportunity) -> Unit callback:
 * session, repository, coroutine scope, busy flags, login and feedback coordinators, and the
 * card-form state. Calling it with an opportunity passes that opportunity and every captured
 * value, by name, to requestOpportunityCard. The MutableState fields are shared holders, so the
 * callee receives the same state objects the creator holds. The session and both busy flags, by
 * contrast, are plain values frozen when the instance is built.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

/**
 * This is not a data class, so equality is by identity: two instances built from equal arguments
 * still compare unequal.
 */
private class OpportunityCardRequest(
    private val accountSession: UserSession?,
    private val opportunityRepository: OpportunityRepository,
    private val scope: CoroutineScope,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
) : (Opportunity) -> Unit {
    /**
     * accountSession may be null and is passed on unchanged, with no null check here.
     * logoutCleanupBusy and launchAuthBusy keep their values from construction, so a caller whose
     * flags change must build a new instance to pass the new values.
     */
    override fun invoke(opportunity: Opportunity) {
        // Named arguments keep all nineteen values matched to the right parameters even though
        // several share a type, such as the two Boolean flags and the two MutableState<Boolean>
        // holders.
        requestOpportunityCard(
            accountSession = accountSession,
            opportunityRepository = opportunityRepository,
            scope = scope,
            logoutCleanupBusy = logoutCleanupBusy,
            launchAuthBusy = launchAuthBusy,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
            oneClickLoginCoordinator = oneClickLoginCoordinator,
            authFlowStateHolder = authFlowStateHolder,
            viewModel = viewModel,
            explicitAccountClearInProgress = explicitAccountClearInProgress,
            forceLoginAfterLogout = forceLoginAfterLogout,
            accountSessionStore = accountSessionStore,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
            opportunityCardFormOwnerKey = opportunityCardFormOwnerKey,
            opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
            opportunityCardForm = opportunityCardForm,
            opportunity = opportunity,
        )
    }
}
