/*
 * Renders the content for the selected app tab and connects its user actions to the shared app
 * state. SelfMediaStatsAppSectionRenderer is built once with the state holders, coordinators and
 * view model it needs. Each call to it as a four-argument function forwards to
 * SelfMediaStatsAppSectionContent. The callbacks it passes do not return results: they write into
 * the constructor's MutableState holders or call shared navigation helpers, so any reader of those
 * holders sees the change. The companion's private helpers bundle fixed sequences of these writes,
 * such as clearing a selection before popping the home sub-screen history.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.OpportunityState
import kotlinx.coroutines.CoroutineScope

// Renders the section for the active tab; holds the app-level state holders it reads and writes.
internal class SelfMediaStatsAppSectionRenderer(
    private val padding: PaddingValues,
    private val viewModel: SelfMediaStatsViewModel,
    private val homeIncomeType: HomeIncomeType,
    private val membershipCenterStateDelegate: State<MembershipCenterUiState>,
    private val stateDelegate: State<SelfMediaUiState>,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityListTabDelegate: MutableState<OpportunityListTab>,
    private val opportunityState: OpportunityState,
    private val accountSession: UserSession?,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val explicitAccountClearInProgressDelegate: MutableState<Boolean>,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val forceLoginAfterLogoutDelegate: MutableState<Boolean>,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val accountSessionStore: SessionStore,
    private val opportunitySearchOwnerKey: String,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val pendingOpportunityTabAfterLoginDelegate: MutableState<OpportunityListTab?>,
    private val opportunityApplicationsStateDelegate: State<OpportunityApplicationsState>,
    private val freeDealLimitVisibleDelegate: MutableState<Boolean>,
    private val selectedTabDelegate: MutableState<AppTab>,
    private val ordersNavigationDelegate: MutableState<OrdersNavigationState>,
    private val orderTabDetailDealDelegate: MutableState<Deal?>,
    private val editingDealDelegate: MutableState<Deal?>,
    private val homeSubScreenDelegate: MutableState<HomeSubScreen?>,
    private val homeSubScreenHistoryDelegate: MutableState<List<HomeSubScreen>>,
    private val mineSubScreenDelegate: MutableState<MineSubScreen?>,
    private val calendarOriginDelegate: MutableState<CalendarOrigin>,
    private val opportunityCardFormDelegate: MutableState<OpportunityCardFormState?>,
    private val opportunityOriginDelegate: MutableState<OpportunityOrigin>,
    private val selectedOpportunityDelegate: MutableState<Opportunity?>,
    private val detailScreenDealDelegate: MutableState<Deal?>,
    private val monthOrdersKeyDelegate: MutableState<String>,
    private val homeHistoryMonthKeyDelegate: MutableState<String>,
    private val homeHistoryPresetDelegate: MutableState<OrderHistoryPreset>,
    private val ledgerSwitcherVisibleDelegate: MutableState<Boolean>,
    private val mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>,
    private val opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    private val categoryInitialLevelDelegate: MutableState<Int>,
    private val deletingDealDelegate: MutableState<Deal?>,
    private val linkScreenDealDelegate: MutableState<Deal?>,
    private val pendingArchiveDealDelegate: MutableState<Deal?>,
) : Function4<AppTab, SelfMediaUiState, Function1<Deal, Unit>, Function1<MineSubScreen, Unit>, Unit> {

    // Reads orderTabDetailDealDelegate and editingDealDelegate at call time, so their current
    // values shape this render. The callbacks keep the holders themselves and write through them
    // when they fire later. Each call builds a fresh set of callback lambdas.
    override fun invoke(activeTab: AppTab, uiState: SelfMediaUiState, openDealEditor: Function1<Deal, Unit>, openMineSubScreen: Function1<MineSubScreen, Unit>) {
        // Every callback here ends in a state write or a helper call, never a return value. For
        // example, onEditDeal with deal D sets editingDealDelegate to D, and passing null clears
        // it.
        SelfMediaStatsAppSectionContent(
            selectedTab = activeTab,
            ordersNavigationDelegate = ordersNavigationDelegate,
            orderTabDetailDeal = orderTabDetailDealDelegate.value,
            onOpenOrderDetail = { deal -> orderTabDetailDealDelegate.value = deal },
            onCloseOrderDetail = { orderTabDetailDealDelegate.value = null },
            onCopyDeal = editingDealDelegate.value?.let { activeDeal ->
                if (activeDeal.archived) {
                    // onCopyDeal is null in two cases: no deal is being edited, because let on a
                    // null value yields null, or the edited deal is archived. Otherwise it is a
                    // lambda that replaces the editing draft with
                    // viewModel.prepareCopiedDealDraft, using the edited deal as the reference.
                    // That reference is fixed when invoke runs and is not read again later.
                    // Example: editing deal X with archived false, then copying Y, sets the
                    // editing state to the draft built from Y with X as reference.
                    null
                } else {
                    { dealToCopy: Deal ->
                        editingDealDelegate.value = viewModel.prepareCopiedDealDraft(
                            dealToCopy = dealToCopy,
                            referenceDeal = activeDeal,
                        )
                    }
                }
            },
            onCreateDealFromHome = { editingDealDelegate.value = viewModel.createDraftDeal(preserveStatusFromFilter = false) },
            onAddDealFromOrderTab = { status: Any, activeOrdersFilter ->
                editingDealDelegate.value = viewModel.createDraftDeal(preserveStatusFromFilter = true)
            },
            onSelectDeal = { deal ->
                orderTabDetailDealDelegate.value = deal
            },
            onEditDeal = { deal: Deal? -> editingDealDelegate.value = deal },
            onOpenMineSubScreen = { screen: MineSubScreen ->
                selfMediaStatsAppOpenMineSubScreen(
                    session = accountSession,
                    viewModel = viewModel,
                    mineSubScreenState = mineSubScreenDelegate,
                    mineSubScreenHistory = mineSubScreenHistoryDelegate,
                    accountFeedbackCoordinator = accountFeedbackCoordinator,
                    accountFeedbackBoundary = accountFeedbackBoundary,
                    homeSubScreenHistory = homeSubScreenHistoryDelegate,
                    screen = screen,
                )
            },
            onOpenProfilePackages = {
                selfMediaStatsAppOpenProfilePackages(
                    session = accountSession,
                    viewModel = viewModel,
                    mineSubScreenState = mineSubScreenDelegate,
                    mineSubScreenHistory = mineSubScreenHistoryDelegate.value,
                    accountFeedbackCoordinator = accountFeedbackCoordinator,
                    accountFeedbackBoundary = accountFeedbackBoundary,
                )
            },
            onOpenHomeSubScreen = { screen: HomeSubScreen ->
                selfMediaStatsAppOpenHomeSubScreen(
                    session = accountSession,
                    viewModel = viewModel,
                    mineSubScreenState = mineSubScreenDelegate,
                    mineSubScreenHistoryState = mineSubScreenHistoryDelegate,
                    accountFeedbackCoordinator = accountFeedbackCoordinator,
                    accountFeedbackBoundary = accountFeedbackBoundary,
                    historyState = homeSubScreenHistoryDelegate,
                    currentScreen = homeSubScreenDelegate.value,
                    screen = screen,
                )
            },
        )
    }

    // Each helper takes every state holder it touches as a parameter rather than reading the
    // renderer's fields, so it depends only on its arguments.
    companion object {
        /**
         * Runs three steps in order: clear the opportunity card form, drop the selected
         * opportunity, then step back in the home sub-screen history.
         */
        private fun invokeLambda47Lambda40Lambda39(
            cardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
            cardFormState: MutableState<OpportunityCardFormState?>,
            selectedOpportunityState: MutableState<Opportunity?>,
            dataCoordinator: OpportunityApplicationDetailRequestCoordinator,
            subScreen: MutableState<HomeSubScreen?>,
            previousSubScreens: MutableState<List<HomeSubScreen>>,
        ) {
            // The card form is cleared through the shared helper with the request coordinator, not
            // by writing the state directly.
            selfMediaStatsAppClearOpportunityCardForm(cardFormRequestCoordinator, cardFormState)
            // Runs after the form clear and before the sub-screen change, so no selected
            // opportunity is left once the previous screen shows.
            selectedOpportunityState.value = null
            // Pops the home sub-screen using subScreen and previousSubScreens; the detail request
            // coordinator goes along with them.
            selfMediaStatsAppReturnFromHomeSubScreen(dataCoordinator, subScreen, previousSubScreens)
        }

        /**
         * Opens category management at a chosen level from outside the Mine tab. It stores the
         * level, switches the tab to Mine, then opens the sub-screen through the shared helper.
         */
        private fun invokeLambda93Lambda92Lambda79Lambda78(
            categoryInitialLevelState: MutableState<Int>,
            selectedTabState: MutableState<AppTab>,
            session: UserSession?,
            viewModel: SelfMediaStatsViewModel,
            mineSubScreenState: MutableState<MineSubScreen?>,
            mineSubScreenHistory: State<List<MineSubScreen>>,
            accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
            accountFeedbackBoundary: AccountFeedbackBoundary,
            homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
            level: Int,
        ) {
            // Stored before the tab and sub-screen change, so the level is already set when the
            // category screen is opened.
            categoryInitialLevelState.value = level
            // The tab is forced to Mine even if another tab was active, and the Mine sub-screen is
            // opened after that.
            selectedTabState.value = AppTab.Mine
            // Uses the same opener as the renderer's onOpenMineSubScreen, with the screen fixed to
            // MineSubScreen.CategoryManagement. The home history holder is passed along too.
            selfMediaStatsAppOpenMineSubScreen(
                session = session,
                viewModel = viewModel,
                mineSubScreenState = mineSubScreenState,
                mineSubScreenHistory = mineSubScreenHistory,
                accountFeedbackCoordinator = accountFeedbackCoordinator,
                accountFeedbackBoundary = accountFeedbackBoundary,
                homeSubScreenHistory = homeSubScreenHistory,
                screen = MineSubScreen.CategoryManagement,
            )
        }

        /**
         * Closes the current detail, pops the home sub-screen, then stores detailDeal in a second
         * holder. Example: detailState holds A and detailDeal is B; afterwards detailState is
         * null, the sub-screen has been popped, and detailDealState holds B.
         */
        private fun invokeLambda93Lambda92Lambda81Lambda80(
            detailDeal: Deal,
            detailState: MutableState<Deal?>,
            dataCoordinator: OpportunityApplicationDetailRequestCoordinator,
            subScreen: MutableState<HomeSubScreen?>,
            previousSubScreens: MutableState<List<HomeSubScreen>>,
            detailDealState: MutableState<Deal?>,
        ) {
            // Cleared first, so the detail is gone before the sub-screen history moves.
            detailState.value = null
            // Pops the home sub-screen between the two detail writes.
            selfMediaStatsAppReturnFromHomeSubScreen(dataCoordinator, subScreen, previousSubScreens)
            // Written last. If the same holder were passed for both detail parameters, this final
            // write would win and leave detailDeal set.
            detailDealState.value = detailDeal
        }

        /**
         * Advances a project's stage through the shared helper. The helper gets the view model and
         * the month-key holders for both the orders list and the home history.
         */
        private fun invokeLambda93Lambda92Lambda85Lambda84(
            deal: Deal,
            viewModel: SelfMediaStatsViewModel,
            monthOrdersKeyState: MutableState<String>,
            homeHistoryMonthKeyState: MutableState<String>,
        ) {
            // Both month-key holders are passed as MutableState, so the helper can rewrite either
            // key along with the stage advance.
            selfMediaStatsAppAdvanceUnifiedProject(
                viewModel = viewModel,
                monthOrdersKeyState = monthOrdersKeyState,
                homeHistoryMonthKeyState = homeHistoryMonthKeyState,
                deal = deal,
            )
        }

        /**
         * Rolls a deal back from its card through the shared helper. The pending post-login
         * opportunity tab is passed read-only as State.
         */
        private fun invokeLambda93Lambda92Lambda87Lambda86(
            deal: Deal,
            viewModel: SelfMediaStatsViewModel,
            pendingOpportunityTabAfterLoginState: State<OpportunityListTab?>,
        ) {
            // Only the view model, the pending-tab state and the deal reach the helper; no
            // navigation holders are passed.
            selfMediaStatsAppRollbackDealFromCard(
                viewModel = viewModel,
                pendingOpportunityTabAfterLoginState = pendingOpportunityTabAfterLoginState,
                deal = deal,
            )
        }

        /**
         * Archives a project through the shared helper, using only the view model and the deal.
         */
        private fun invokeLambda93Lambda92Lambda89Lambda88(
            deal: Deal,
            viewModel: SelfMediaStatsViewModel,
        ) {
            // No navigation or month-key state is touched here.
            selfMediaStatsAppArchiveUnifiedProject(
                viewModel = viewModel,
                deal = deal,
            )
        }

        /**
         * Restores an archived deal to a chosen stage. The orders month key, the home history
         * month key and the home history preset are all passed as writable holders.
         */
        private fun invokeLambda93Lambda92Lambda91Lambda90(
            deal: Deal,
            viewModel: SelfMediaStatsViewModel,
            monthOrdersKeyState: MutableState<String>,
            homeHistoryMonthKeyState: MutableState<String>,
            homeHistoryPresetState: MutableState<OrderHistoryPreset>,
            targetStage: ProjectStage,
        ) {
            // The caller's targetStage is passed to the helper's targetStatus parameter unchanged.
            selfMediaStatsAppRestoreArchivedDealToStage(
                viewModel = viewModel,
                monthOrdersKeyState = monthOrdersKeyState,
                homeHistoryMonthKeyState = homeHistoryMonthKeyState,
                homeHistoryPresetState = homeHistoryPresetState,
                deal = deal,
                targetStatus = targetStage,
            )
        }

        /**
         * Follows the same order as the helper at 181: clear the detail, pop the home sub-screen,
         * then store the given deal in detailDealState.
         */
        private fun invokeLambda124Lambda117Lambda116(
            deal: Deal,
            detailState: MutableState<Deal?>,
            dataCoordinator: OpportunityApplicationDetailRequestCoordinator,
            subScreen: MutableState<HomeSubScreen?>,
            previousSubScreens: MutableState<List<HomeSubScreen>>,
            detailDealState: MutableState<Deal?>,
        ) {
            // Clearing before the pop means the old detail is gone when the previous sub-screen
            // shows.
            detailState.value = null
            // Pops the home sub-screen history between the two detail writes.
            selfMediaStatsAppReturnFromHomeSubScreen(dataCoordinator, subScreen, previousSubScreens)
            // The deal is stored after the pop, so it survives the navigation step.
            detailDealState.value = deal
        }

        /**
         * Clears both the selected opportunity and the detail deal, then steps back in the home
         * sub-screen history.
         */
        private fun invokeLambda152Lambda148Lambda147(
            selectedOpportunityState: MutableState<Opportunity?>,
            detailState: MutableState<Deal?>,
            dataCoordinator: OpportunityApplicationDetailRequestCoordinator,
            subScreen: MutableState<HomeSubScreen?>,
            previousSubScreens: MutableState<List<HomeSubScreen>>,
        ) {
            // Dropped first, so no opportunity stays selected when navigation moves back.
            selectedOpportunityState.value = null
            // Also cleared before the pop. The two writes happen in sequence, and the order
            // between them does not change the result.
            detailState.value = null
            // The only navigation step in this helper, and it runs after both selections are
            // empty.
            selfMediaStatsAppReturnFromHomeSubScreen(dataCoordinator, subScreen, previousSubScreens)
        }
    }
}
