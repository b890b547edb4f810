package com.belretix.selfmediastats.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.OpportunityState
import kotlinx.coroutines.CoroutineScope

// Builds the home sub-screen content shown inside the animated container.
// Holds the captured state and coordinators the content uses.
internal abstract class SelfMediaStatsAppHomeSubScreenContent(
    private val padding: PaddingValues,
    private val viewModel: SelfMediaStatsViewModel,
    private val homeIncomeType: HomeIncomeType,
    private val membershipCenterState: State<MembershipCenterUiState>,
    private val state: State<SelfMediaUiState>,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityListTab: MutableState<OpportunityListTab>,
    private val opportunityState: OpportunityState,
    private val accountSession: UserSession?,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val accountSessionStore: SessionStore,
    private val opportunitySearchOwnerKey: String?,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab>,
    private val opportunityApplicationsState: State<OpportunityApplicationsState>,
    private val freeDealLimitVisible: MutableState<Boolean>,
    private val selectedTab: MutableState<AppTab>,
    private val ordersNavigation: MutableState<OrdersNavigationState>,
    private val orderTabDetailDeal: MutableState<Deal?>,
    private val editingDeal: MutableState<Deal?>,
    private val homeSubScreen: MutableState<HomeSubScreen?>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val mineSubScreen: MutableState<MineSubScreen?>,
    private val calendarOrigin: MutableState<CalendarOrigin?>,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val opportunityOrigin: MutableState<OpportunityOrigin?>,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val detailScreenDeal: MutableState<Deal?>,
    private val monthOrdersKey: MutableState<String?>,
    private val homeHistoryMonthKey: MutableState<String?>,
    private val homeHistoryPreset: MutableState<OrderHistoryPreset?>,
    private val ledgerSwitcherVisible: MutableState<Boolean>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    private val categoryInitialLevel: MutableState<Int?>,
    private val deletingDeal: MutableState<Deal?>,
    private val linkScreenDeal: MutableState<Deal?>,
    private val pendingArchiveDeal: MutableState<Deal?>,
) : Function4<AnimatedContentScope, SubScreenFrame<HomeSubScreen>, Composer, Int, Unit>
