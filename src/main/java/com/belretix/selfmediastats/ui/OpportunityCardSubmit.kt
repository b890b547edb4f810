/*
 * Turns the dependencies of submitOpportunityCard into an (Opportunity) -> Unit callback. These
 * are the repository, session, form key and coordinator, scope, busy flags, login and feedback
 * coordinators, the card-form holder, the UI state and the selected-opportunity holder. Each call
 * passes all twenty captured values plus the given opportunity to submitOpportunityCard by name.
 * The form, selection and account-clear holders are shared MutableState objects and uiState is a
 * State. The session and busy flags are values taken at construction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
 * Holds the card-request callback's account and form dependencies plus uiState and
 * selectedOpportunity. The constructor parameter order differs from that callback's, so arguments
 * cannot be copied across by position.
 */
private class OpportunityCardSubmit(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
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
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val uiState: State<SelfMediaUiState>,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
) : (Opportunity) -> Unit {
    /**
     * uiState is typed as State rather than MutableState, so the callee receives the UI state
     * holder through the read-only State interface.
     */
    override fun invoke(opportunity: Opportunity) {
        // accountSession may be null and is forwarded as it is. logoutCleanupBusy and
        // launchAuthBusy keep the values they had when this instance was created, even if the
        // caller's flags have changed since.
        submitOpportunityCard(
            opportunityRepository = opportunityRepository,
            accountSession = accountSession,
            opportunityCardFormOwnerKey = opportunityCardFormOwnerKey,
            opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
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
            opportunityCardForm = opportunityCardForm,
            uiState = uiState,
            selectedOpportunity = selectedOpportunity,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
            opportunity = opportunity,
        )
    }
}
