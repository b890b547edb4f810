package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Bound reference to the local requestOpportunityTab function of SelfMediaStatsApp.
 */
internal class RequestOpportunityTabReference(
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountSession: UserSession?,
    private val opportunityListTabState: MutableState<OpportunityListTab>,
    private val pendingOpportunityTabAfterLoginState: MutableState<OpportunityListTab?>,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val opportunityApplicationsState: State<OpportunityApplicationsState>
) : kotlin.jvm.functions.Function1<OpportunityListTab, kotlin.Unit> {

    // The tab is the only value supplied per call. accountSession and the
    // two busy flags are snapshots taken at construction. A tab request made through an older
    // reference still sees the session and flags from when it was built.
    override fun invoke(tab: OpportunityListTab) {
        // The tab goes last, after the eighteen captured values.
        // Adjacent parameters share types, so a reordering can still compile, for example swapping
        // the two MutableState<Boolean> holders. opportunityApplicationsState is typed as a
        // read-only State.
        requestOpportunityTab(
            opportunityApplicationDetailCoordinator,
            accountSession,
            opportunityListTabState,
            pendingOpportunityTabAfterLoginState,
            logoutCleanupBusy,
            launchAuthBusy,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowStateHolder,
            viewModel,
            opportunityRepository,
            explicitAccountClearInProgressState,
            forceLoginAfterLogoutState,
            accountSessionStore,
            scope,
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            opportunityApplicationsState,
            tab
        )
    }
}
