/*
 * Chooses and wires the composable for the current home sub-screen: the dashboard, calendar,
 * opportunity list and detail, month orders, order history, deal detail, deal editor and link
 * supplement screens. Navigation lives in MutableState slots owned by the caller: homeSubScreen
 * with its history list, selectedTab, ordersNavigation, and per-screen slots such as
 * detailScreenDeal, editingDeal, linkScreenDeal, pendingArchiveDeal, selectedOpportunity and the
 * month keys. Callbacks commonly fill the slot a target screen reads and then open that screen
 * through openHomeSubScreen, and most back actions clear their slot before calling
 * returnFromHomeSubScreen. Deal changes go to the view model, while opportunity and account work
 * goes to handler objects built from the repository, coroutine scope and coordinators. Branches
 * whose slot is empty draw a fallback screen instead.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.isPublishedForFlow
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.OpportunityState
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the content of each home sub-screen inside the animated sub-screen host:
 * the dashboard, calendar, opportunity, month orders, history, detail, editor and
 * link supplement screens.
 */
@Composable
internal fun HomeSubScreenContent(
    screen: HomeSubScreen,
    padding: PaddingValues,
    viewModel: SelfMediaStatsViewModel,
    homeIncomeType: HomeIncomeType,
    membershipCenterState: State<MembershipCenterUiState>,
    selfMediaState: State<SelfMediaUiState>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    opportunityListTab: MutableState<OpportunityListTab>,
    opportunityState: OpportunityState,
    accountSession: UserSession?,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    explicitAccountClearInProgress: MutableState<Boolean>,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    forceLoginAfterLogout: MutableState<Boolean>,
    authFlowStateHolder: AuthFlowViewModel,
    opportunityRepository: OpportunityRepository,
    accountSessionStore: SessionStore,
    opportunitySearchOwnerKey: String,
    scope: CoroutineScope,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    opportunityApplicationsState: State<OpportunityApplicationsState>,
    freeDealLimitVisible: MutableState<Boolean>,
    selectedTab: MutableState<AppTab>,
    ordersNavigation: MutableState<OrdersNavigationState>,
    orderTabDetailDeal: MutableState<Deal?>,
    editingDeal: MutableState<Deal?>,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen>,
    calendarOrigin: MutableState<CalendarOrigin>,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    opportunityOrigin: MutableState<OpportunityOrigin>,
    selectedOpportunity: MutableState<Opportunity?>,
    detailScreenDeal: MutableState<Deal?>,
    monthOrdersKey: MutableState<String?>,
    homeHistoryMonthKey: MutableState<String?>,
    homeHistoryPreset: MutableState<OrderHistoryPreset>,
    ledgerSwitcherVisible: MutableState<Boolean>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    categoryInitialLevel: MutableState<Int>,
    deletingDeal: MutableState<Deal?>,
    linkScreenDeal: MutableState<Deal?>,
    pendingArchiveDeal: MutableState<Deal?>
) {
    // Each branch reads State values during composition, so a write to any slot read here, such as
    // detailScreenDeal or editingDeal, recomposes this function and can change what a branch
    // draws. Values passed in directly are fixed inside the lambdas and objects built from them.
    // Several callbacks read their slots again when invoked, as the MonthOrders callbacks do with
    // monthOrdersKey, so they act on the value current at the tap.
    when (screen) {
        // onCreateDeal calls viewModel.createDraftDeal on every tap, before openEditorForDeal
        // runs, and hands the draft over together with membershipCenterState and
        // freeDealLimitVisible, so any limit check on new deals is made inside that helper, not
        // here. onSelectDeal fills detailScreenDeal before opening Detail; the Detail branch reads
        // that slot, and with it empty Detail would draw its dashboard fallback. onAdvanceDeal
        // passes detailScreenDeal and the navigation slots to advanceDealFromCard, while
        // onRollbackDeal passes only the view model, the state and the deal.
        HomeSubScreen.Dashboard -> {
            val state = readSelfMediaState(selfMediaState)
            // state is read once for the screen, and isRefreshing reads the same holder again.
            // opportunityEntrySignedOut is true exactly when accountSession is null. onOpenAccount
            // is not a lambda: logoutAccountAction is called during composition and its return
            // value becomes the callback, so it holds the busy flags and references passed in this
            // composition. onRequestLedgerSwitcher only writes true into ledgerSwitcherVisible;
            // nothing in this function writes it back to false.
            HomeDashboardScreen(
                state = state,
                padding = padding,
                isRefreshing = readSelfMediaState(selfMediaState).isHomeRefreshing,
                onRefresh = { viewModel.refreshHomeFromCloud() },
                incomeType = homeIncomeType,
                onCreateDeal = {
                    openEditorForDeal(
                        membershipCenterState = membershipCenterState,
                        selfMediaState = selfMediaState,
                        freeDealLimitVisible = freeDealLimitVisible,
                        selectedTab = selectedTab,
                        ordersNavigation = ordersNavigation,
                        orderTabDetailDeal = orderTabDetailDeal,
                        editingDeal = editingDeal,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        mineSubScreen = mineSubScreen,
                        deal = viewModel.createDraftDeal()
                    )
                },
                onOpenCalendar = {
                    openCalendar(
                        calendarOrigin = calendarOrigin,
                        selectedTab = selectedTab,
                        homeSubScreenHistory = homeSubScreenHistory,
                        homeSubScreen = homeSubScreen,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        origin = CalendarOrigin.Home
                    )
                },
                onOpenOpportunities = {
                    openOpportunities(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        opportunityCardFormRequestCoordinator =
                            opportunityCardFormRequestCoordinator,
                        opportunityCardForm = opportunityCardForm,
                        opportunityOrigin = opportunityOrigin,
                        opportunityListTab = opportunityListTab,
                        selectedOpportunity = selectedOpportunity,
                        selectedTab = selectedTab,
                        homeSubScreenHistory = homeSubScreenHistory,
                        homeSubScreen = homeSubScreen,
                        origin = OpportunityOrigin.Home
                    )
                },
                opportunityEntryCount = opportunityEntryCount(opportunityState.items),
                onSelectDeal = { deal ->
                    writeDetailScreenDeal(detailScreenDeal, deal)
                    openHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        screen = HomeSubScreen.Detail
                    )
                },
                onViewAllMonthOrders = {
                    openCurrentMonthOrders(
                        selfMediaState = selfMediaState,
                        monthOrdersKey = monthOrdersKey,
                        selectedTab = selectedTab,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        mineSubScreen = mineSubScreen
                    )
                },
                onOpenHistoryForBilledDeals = {
                    openOrderHistory(
                        monthOrdersKey = homeHistoryMonthKey,
                        monthOrdersPreset = homeHistoryPreset,
                        selectedTab = selectedTab,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        mineSubScreen = mineSubScreen
                    )
                },
                onAdvanceDeal = { deal ->
                    advanceDealFromCard(
                        viewModel = viewModel,
                        detailScreenDeal = detailScreenDeal,
                        selectedTab = selectedTab,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        deal = deal
                    )
                },
                onRollbackDeal = { deal ->
                    rollbackDealFromCard(viewModel, selfMediaState, deal)
                },
                opportunityEntrySignedOut = accountSession == null,
                onOpenAccount = logoutAccountAction(
                    logoutCleanupBusy = logoutCleanupBusy,
                    launchAuthBusy = launchAuthBusy,
                    opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
                    accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
                    oneClickLoginCoordinator = oneClickLoginCoordinator,
                    authFlowStateHolder = authFlowStateHolder,
                    viewModel = viewModel,
                    opportunityRepository = opportunityRepository,
                    explicitAccountClearInProgress = explicitAccountClearInProgress,
                    forceLoginAfterLogout = forceLoginAfterLogout,
                    accountSessionStore = accountSessionStore
                ),
                ledgerSwitcherAvailable = ledgerSwitcherVisible.readLedgerSwitcherVisible(),
                onRequestLedgerSwitcher = { ledgerSwitcherVisible.writeLedgerSwitcherVisible(true) }
            )
        }
        // The calendar receives the whole allDeals list. Its back action is built by
        // calendarFromHomeAction during composition from calendarOrigin and the navigation slots;
        // the dashboard branches open the calendar through openCalendar with CalendarOrigin.Home,
        // and that helper also receives calendarOrigin.
        HomeSubScreen.Calendar -> {
            // A tapped calendar deal takes the same path as a dashboard deal: it is written into
            // detailScreenDeal, then Detail is opened through openHomeSubScreen with
            // homeSubScreenHistory, so the Detail branch finds the deal already in its slot.
            CalendarScheduleScreen(
                deals = readSelfMediaState(selfMediaState).allDeals,
                contentPadding = padding,
                onBack = calendarFromHomeAction(
                    calendarOrigin = calendarOrigin,
                    homeSubScreen = homeSubScreen,
                    homeSubScreenHistory = homeSubScreenHistory,
                    selectedTab = selectedTab,
                    opportunityApplicationDetailCoordinator =
                        opportunityApplicationDetailCoordinator
                ),
                onDealClick = { deal ->
                    writeDetailScreenDeal(detailScreenDeal, deal)
                    openHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        screen = HomeSubScreen.Detail
                    )
                }
            )
        }
        // hasMoreDays is computed from the membership entitlement on each composition. It is false
        // only for MembershipPlan.Pro and true for every other plan, so a change of plan in
        // membershipCenterState flips it on the next recomposition.
        HomeSubScreen.Opportunities -> {
            // Each Action and Handler object is constructed anew on every composition with the
            // values passed in now, including accountSession and the busy flags; a handler built
            // while signed out keeps the null session until a recomposition builds a replacement.
            // onApplicationsRetry is a lambda that reads the stored query when tapped and reruns
            // loadOpportunityApplicationsInitial with it, so a retry repeats the last applications
            // search rather than starting a blank one. The same wiring is repeated in the
            // OpportunityDetail fallback, and the two copies only behave alike if changed
            // together.
            OpportunityListScreen(
                state = opportunityState,
                applicationsState = readOpportunityApplications(opportunityApplicationsState),
                selectedTab = readOpportunityListTab(opportunityListTab),
                searchOwnerKey = opportunitySearchOwnerKey,
                hasMoreDays = readMembershipCenterState(membershipCenterState).entitlement.plan != MembershipPlan.Pro,
                contentPadding = padding,
                onBack = ReturnFromOpportunitiesAction(
                    opportunityApplicationDetailCoordinator, opportunityCardFormRequestCoordinator, opportunityCardForm,
                    selectedOpportunity, opportunityOrigin, homeSubScreen, homeSubScreenHistory, selectedTab,
                ),
                onOpportunityClick = { opportunity ->
                    writeSelectedOpportunity(selectedOpportunity, opportunity)
                    openHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        screen = HomeSubScreen.OpportunityDetail
                    )
                },
                onSearch = SearchOpportunitiesAction(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary),
                onLoadMore = LoadMoreOpportunitiesAction(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary),
                onPromotionClick = OpenOpportunityPromotionAction(
                    accountSession, logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator,
                    accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository,
                    explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore, opportunityCardFormRequestCoordinator,
                    opportunityCardForm, selectedOpportunity, homeSubScreen, homeSubScreenHistory, selectedTab, mineSubScreenHistory,
                    mineSubScreen,
                ),
                onTabRequested = OpportunityTabRequestHandler(
                    opportunityApplicationDetailCoordinator, accountSession, opportunityListTab, pendingOpportunityTabAfterLogin,
                    logoutCleanupBusy, launchAuthBusy, accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder,
                    viewModel, opportunityRepository, explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore, scope,
                    accountFeedbackCoordinator, accountFeedbackBoundary, opportunityApplicationsState,
                ),
                onApplicationsSearch = OpportunityApplicationsInitialLoadHandler(
                    opportunityRepository, accountSession, scope, opportunityApplicationsState, accountFeedbackCoordinator,
                    accountFeedbackBoundary,
                ),
                onApplicationsLoadMore = OpportunityApplicationsLoadMoreHandler(
                    opportunityRepository, accountSession, scope, accountFeedbackCoordinator, accountFeedbackBoundary,
                ),
                onApplicationsRetry = {
                    loadOpportunityApplicationsInitial(
                        opportunityRepository = opportunityRepository,
                        session = accountSession,
                        scope = scope,
                        opportunityApplicationsState = opportunityApplicationsState,
                        accountFeedbackCoordinator = accountFeedbackCoordinator,
                        accountFeedbackBoundary = accountFeedbackBoundary,
                        query = readOpportunityApplications(opportunityApplicationsState).query
                    )
                },
                onApplicationClick = OpportunityApplicationOpenHandler(
                    opportunityRepository, accountSession, scope, selectedTab, homeSubScreen, opportunityListTab,
                    opportunityApplicationDetailCoordinator, selectedOpportunity, homeSubScreenHistory, accountFeedbackCoordinator,
                    accountFeedbackBoundary,
                )
            )
        }
        // Opening this screen needs a value in selectedOpportunity, since openHomeSubScreen is
        // given only the target screen and not the item; onOpportunityClick therefore writes the
        // slot before opening it.
        HomeSubScreen.OpportunityDetail -> {
            // Reading .value here subscribes the composition to the slot, so clearing it while
            // this screen is shown switches the branch to the list fallback on the next
            // recomposition.
            val selectedItem = selectedOpportunity.value
            // A null selection leaves the screen at OpportunityDetail but draws the opportunity
            // list in the else branch below.
            if (selectedItem != null) {
                // The item lookup is by id and runs in order: the current list items, then
                // favorites, then the stored selection itself. Example: if id 5 is in both items
                // and favorites, the items copy is shown; if it is in neither, the snapshot saved
                // when the item was tapped is shown.
                val state = opportunityState
                // Prefer the live copy from the list or favorites, keeping a submitted flag from either copy.
                val item = state.items.firstOrNull { opportunity -> opportunity.id == selectedItem.id }
                    ?: state.favorites.firstOrNull { opportunity -> opportunity.id == selectedItem.id }
                    ?: selectedItem
                // The copy keeps a submitted mark set on either side, so a list copy that lags
                // behind cannot clear it. Example: list copy hasSubmitted = false and stored
                // selection true gives true; both false gives false.
                val opportunity = item.copy(
                    hasSubmitted = item.hasSubmitted || selectedItem.hasSubmitted
                )
                // The quota shown with the detail comes from the shared opportunity state, not
                // from the item.
                val quota = state.quota
                // The card form is shown only when it belongs to this opportunity and to this
                // owner key; otherwise the screen gets null. Example: a form for opportunity 7
                // while opportunity 9 is displayed, or a form held under another owner key, is
                // hidden without being cleared from opportunityCardForm.
                val cardForm = opportunityCardForm.value
                    ?.takeIf { form ->
                        form.opportunityId == opportunity.id && form.ownerKey == opportunityCardFormOwnerKey
                    }
                // onBack returns without clearing selectedOpportunity or opportunityCardForm.
                // onRequestSend and onSendConfirmed act on the target the screen hands back rather
                // than on the merged opportunity built above, and both take the owner key and the
                // request coordinator along with the account and login collaborators.
                // submitOpportunityCard also receives selectedOpportunity and the self-media
                // state. onCardChanged, onRetryCardProfile and onDismissCardForm each go straight
                // to the form helpers with the shared opportunityCardForm slot.
                OpportunityDetailScreen(
                    opportunity = opportunity,
                    quota = quota,
                    state = cardForm,
                    contentPadding = padding,
                    onBack = {
                        returnFromHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen
                        )
                    },
                    onFavorite = OpportunityFavoriteToggleHandler(
                        opportunityRepository, accountSession, scope, logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator,
                        accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder, viewModel,
                        explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore, accountFeedbackCoordinator,
                        accountFeedbackBoundary,
                    ),
                    onRequestSend = { target ->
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
                            opportunity = target
                        )
                    },
                    onCardChanged = { card -> updateOpportunityCardDraft(opportunityCardFormOwnerKey, opportunityCardForm, card) },
                    onRetryCardProfile = {
                        retryOpportunityCardProfile(
                            opportunityCardForm, opportunityRepository, opportunityCardFormOwnerKey,
                            opportunityCardFormRequestCoordinator, scope
                        )
                    },
                    onDismissCardForm = { dismissOpportunityCardForm(opportunityCardForm, opportunityCardFormRequestCoordinator) },
                    onSendConfirmed = { target ->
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
                            uiState = selfMediaState,
                            selectedOpportunity = selectedOpportunity,
                            accountFeedbackCoordinator = accountFeedbackCoordinator,
                            accountFeedbackBoundary = accountFeedbackBoundary,
                            opportunity = target
                        )
                    }
                )
            } else {
                // This fallback list is wired like the Opportunities branch. Tapping an item
                // writes selectedOpportunity and calls openHomeSubScreen with OpportunityDetail,
                // the same steps as from the Opportunities branch; once the slot holds a value,
                // this branch draws the detail instead of the list.
                OpportunityListScreen(
                    state = opportunityState,
                    applicationsState = readOpportunityApplications(opportunityApplicationsState),
                    selectedTab = readOpportunityListTab(opportunityListTab),
                    searchOwnerKey = opportunitySearchOwnerKey,
                    hasMoreDays = readMembershipCenterState(membershipCenterState).entitlement.plan != MembershipPlan.Pro,
                    contentPadding = padding,
                    onBack = ReturnFromOpportunitiesAction(
                        opportunityApplicationDetailCoordinator, opportunityCardFormRequestCoordinator, opportunityCardForm,
                        selectedOpportunity, opportunityOrigin, homeSubScreen, homeSubScreenHistory, selectedTab,
                    ),
                    onOpportunityClick = { opportunity ->
                        writeSelectedOpportunity(selectedOpportunity, opportunity)
                        openHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            screen = HomeSubScreen.OpportunityDetail
                        )
                    },
                    onSearch = SearchOpportunitiesAction(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary),
                    onLoadMore = LoadMoreOpportunitiesAction(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary),
                    onPromotionClick = OpenOpportunityPromotionAction(
                        accountSession, logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator,
                        accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository,
                        explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore, opportunityCardFormRequestCoordinator,
                        opportunityCardForm, selectedOpportunity, homeSubScreen, homeSubScreenHistory, selectedTab, mineSubScreenHistory,
                        mineSubScreen,
                    ),
                    onTabRequested = OpportunityTabRequestHandler(
                        opportunityApplicationDetailCoordinator, accountSession, opportunityListTab, pendingOpportunityTabAfterLogin,
                        logoutCleanupBusy, launchAuthBusy, accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder,
                        viewModel, opportunityRepository, explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore, scope,
                        accountFeedbackCoordinator, accountFeedbackBoundary, opportunityApplicationsState,
                    ),
                    onApplicationsSearch = OpportunityApplicationsInitialLoadHandler(
                        opportunityRepository, accountSession, scope, opportunityApplicationsState, accountFeedbackCoordinator,
                        accountFeedbackBoundary,
                    ),
                    onApplicationsLoadMore = OpportunityApplicationsLoadMoreHandler(
                        opportunityRepository, accountSession, scope, accountFeedbackCoordinator, accountFeedbackBoundary,
                    ),
                    onApplicationsRetry = {
                        loadOpportunityApplicationsInitial(
                            opportunityRepository = opportunityRepository,
                            session = accountSession,
                            scope = scope,
                            opportunityApplicationsState = opportunityApplicationsState,
                            accountFeedbackCoordinator = accountFeedbackCoordinator,
                            accountFeedbackBoundary = accountFeedbackBoundary,
                            query = readOpportunityApplications(opportunityApplicationsState).query
                        )
                    },
                    onApplicationClick = OpportunityApplicationOpenHandler(
                        opportunityRepository, accountSession, scope, selectedTab, homeSubScreen, opportunityListTab,
                        opportunityApplicationDetailCoordinator, selectedOpportunity, homeSubScreenHistory, accountFeedbackCoordinator,
                        accountFeedbackBoundary,
                    )
                )
            }
        }
        // The month shown comes from monthOrdersKey; when that slot is null, the current month of
        // the self-media state is used.
        HomeSubScreen.MonthOrders -> {
            // monthKey is used only for drawing. The callbacks below repeat the same null fallback
            // at tap time, so they act on the slot as it is when tapped rather than on this
            // captured value.
            val monthKey = readMonthOrdersKey(monthOrdersKey)
                ?: currentMonthKey(readSelfMediaState(selfMediaState))
            // onBack clears monthOrdersKey before leaving, so a later open without a key falls
            // back to the current month. onOpenHistory copies the month key into
            // homeHistoryMonthKey and resets homeHistoryPreset to a default OrderHistoryPreset
            // before opening History, which reads both. The two statistics callbacks switch to the
            // Statistics tab, reset the home stack to Dashboard with empty history, and replace
            // ordersNavigation with a fresh stack. Example for key K: MonthReport(K) is pushed
            // first, StatisticsOrders(Month(K)) second. onViewFilteredDeals fixes ConfirmedOrders
            // and adds the filter; onViewConfirmedDeals uses the given metric.
            HomeMonthOrdersScreen(
                state = readSelfMediaState(selfMediaState),
                monthKey = monthKey,
                padding = padding,
                onBack = {
                    writeMonthOrdersKey(monthOrdersKey, null)
                    returnFromHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreenHistory = homeSubScreenHistory,
                        homeSubScreen = homeSubScreen
                    )
                },
                onOpenHistory = {
                    val historyMonthKey = readMonthOrdersKey(monthOrdersKey)
                        ?: currentMonthKey(readSelfMediaState(selfMediaState))
                    writeHomeHistoryMonthKey(homeHistoryMonthKey, historyMonthKey)
                    writeHomeHistoryPreset(homeHistoryPreset, OrderHistoryPreset())
                    openHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        screen = HomeSubScreen.History
                    )
                },
                onSelectDeal = { deal ->
                    writeDetailScreenDeal(detailScreenDeal, deal)
                    openHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        screen = HomeSubScreen.Detail
                    )
                },
                onViewConfirmedDeals = { metric ->
                    val reportMonthKey = readMonthOrdersKey(monthOrdersKey)
                        ?: currentMonthKey(readSelfMediaState(selfMediaState))
                    val period = StatisticsOrderPeriod.Month(reportMonthKey)
                    writeSelectedTab(selectedTab, AppTab.Statistics)
                    writeHomeSubScreen(homeSubScreen, HomeSubScreen.Dashboard)
                    writeHomeSubScreenHistory(homeSubScreenHistory, emptyList())
                    writeOrdersNavigation(
                        ordersNavigation,
                        OrdersNavigationState()
                            .push(OrdersRoute.MonthReport(reportMonthKey))
                            .push(OrdersRoute.StatisticsOrders(
                                period = period,
                                metric = metric
                            ))
                    )
                },
                onViewFilteredDeals = { filter ->
                    val reportMonthKey = readMonthOrdersKey(monthOrdersKey)
                        ?: currentMonthKey(readSelfMediaState(selfMediaState))
                    val period = StatisticsOrderPeriod.Month(reportMonthKey)
                    writeSelectedTab(selectedTab, AppTab.Statistics)
                    writeHomeSubScreen(homeSubScreen, HomeSubScreen.Dashboard)
                    writeHomeSubScreenHistory(homeSubScreenHistory, emptyList())
                    writeOrdersNavigation(
                        ordersNavigation,
                        OrdersNavigationState()
                            .push(OrdersRoute.MonthReport(reportMonthKey))
                            .push(OrdersRoute.StatisticsOrders(
                                period = period,
                                metric = StatisticsOrderMetric.ConfirmedOrders,
                                dimensionFilter = filter
                            ))
                    )
                }
            )
        }
        // The history list is scoped by homeHistoryMonthKey; a null key means no month report is
        // looked up.
        HomeSubScreen.History -> {
            val selectedMonthKey = readHomeHistoryMonthKey(homeHistoryMonthKey)
            // homeHistoryDeals gets both the month report, null when there is no key, and the full
            // allDeals list; which of them supplies the shown deals is decided inside that helper,
            // not here.
            val deals = homeHistoryDeals(
                selectedMonthReport = selectedMonthKey?.let { key -> readSelfMediaState(selfMediaState).reports.month(key) },
                allDeals = readSelfMediaState(selfMediaState).allDeals
            )
            // The title is fixed by titleOverride and the starting filter comes from
            // homeHistoryPreset. onBack clears the month key and resets the preset to a default
            // before returning, so a later open that does not set them starts unscoped and
            // unfiltered. A tapped deal goes into detailScreenDeal before Detail is opened.
            OrderHistoryScreen(
                deals = deals,
                creatorAccounts = readSelfMediaState(selfMediaState).creatorAccounts,
                padding = padding,
                onBack = {
                    writeHomeHistoryMonthKey(homeHistoryMonthKey, null)
                    writeHomeHistoryPreset(homeHistoryPreset, OrderHistoryPreset())
                    returnFromHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreenHistory = homeSubScreenHistory,
                        homeSubScreen = homeSubScreen
                    )
                },
                onDealClick = { deal ->
                    writeDetailScreenDeal(detailScreenDeal, deal)
                    openHomeSubScreen(
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        screen = HomeSubScreen.Detail
                    )
                },
                titleOverride = "全部订单",
                initialPreset = readHomeHistoryPreset(homeHistoryPreset)
            )
        }
        // Detail draws ProjectDetailScreen for the deal in detailScreenDeal after currentProject
        // resolves it against the self-media state and the account session.
        HomeSubScreen.Detail -> {
            // Reading detailScreenDeal here subscribes to it, so the write of the saved deal in
            // onSaveProject recomposes this branch with the new copy.
            val deal = readDetailScreenDeal(detailScreenDeal)
            // A null slot skips currentProject through let, and a null result from currentProject
            // also leads to the dashboard fallback, so a deal that cannot be resolved is never
            // drawn.
            val project = deal?.let { currentProject(selfMediaState, accountSession, it) }
            // Every callback below acts on project, the resolved value, not on the raw slot deal.
            // The ledger template, categories, creator accounts, receipts and writeAccess are read
            // from the self-media state on each composition, so they follow changes to that state
            // while the screen is open. onManageCategories sets categoryInitialLevel, switches to
            // the Mine tab and opens CategoryManagement, leaving the home stack as it is.
            if (project != null) {
                // onSaveProject writes the saved deal back into the slot so the screen keeps
                // showing it. onRestoreToStage clears the detail slot and orderTabDetailDeal and
                // resets orders navigation to a fresh OrdersNavigationState, while onArchive
                // changes no navigation state. onDelete leaves the screen first and marks the
                // project for deletion last.
                ProjectDetailScreen(
                    project = project,
                    template = LedgerTemplate.fromStorage(
                        readSelfMediaState(selfMediaState).ledgerSession.currentLedger?.template.orEmpty()
                    ),
                    categories = readSelfMediaState(selfMediaState).business.categories,
                    creatorAccounts = readSelfMediaState(selfMediaState).creatorAccounts,
                    receipts = readSelfMediaState(selfMediaState).business.receipts,
                    writeAccess = readSelfMediaState(selfMediaState).ledgerSession.writeAccess,
                    padding = padding,
                    onBack = {
                        writeDetailScreenDeal(detailScreenDeal, null)
                        returnFromHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen
                        )
                    },
                    onSaveProject = { saved ->
                        viewModel.saveDeal(saved)
                        writeDetailScreenDeal(detailScreenDeal, saved)
                    },
                    onManageCategories = { level ->
                        writeCategoryInitialLevel(categoryInitialLevel, level)
                        writeSelectedTab(selectedTab, AppTab.Mine)
                        openMineSubScreen(
                            session = accountSession,
                            viewModel = viewModel,
                            mineSubScreen = mineSubScreen,
                            membershipCenterState = membershipCenterState,
                            accountFeedbackCoordinator = accountFeedbackCoordinator,
                            accountFeedbackBoundary = accountFeedbackBoundary,
                            mineSubScreenHistory = mineSubScreenHistory,
                            screen = MineSubScreen.CategoryManagement
                        )
                    },
                    onDelete = {
                        writeDetailScreenDeal(detailScreenDeal, null)
                        returnFromHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen
                        )
                        writeDeletingDeal(deletingDeal, project)
                    },
                    onSaveReceipt = viewModel::saveReceipt,
                    onDeleteReceipt = viewModel::deleteReceipt,
                    // The primary button (开始执行 / 完成交付) advances the deal the same way its
                    // task card does.
                    onAdvance = {
                        advanceDealFromCard(
                            viewModel = viewModel,
                            detailScreenDeal = detailScreenDeal,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            deal = project
                        )
                    },
                    onRollback = { rollbackDealFromCard(viewModel, selfMediaState, project) },
                    // A self-media deal without its publish link gets it supplied before archiving.
                    onArchive = {
                        val template = LedgerTemplate.fromStorage(
                            readSelfMediaState(selfMediaState).ledgerSession.currentLedger?.template.orEmpty()
                        )
                        if (template == LedgerTemplate.SelfMedia && !project.isPublishedForFlow()) {
                            // Both slots get the same project: linkScreenDeal is what
                            // LinkSupplement draws, and a non-null pendingArchiveDeal is what
                            // switches that screen into archive mode.
                            writeLinkScreenDeal(linkScreenDeal, project)
                            // Without this write the link screen would only update the publish
                            // link, and the deal would stay unarchived.
                            writePendingArchiveDeal(pendingArchiveDeal, project)
                            // The link screen is opened with homeSubScreenHistory; both its back
                            // and its save action clear the two slots and then call
                            // returnFromHomeSubScreen.
                            openHomeSubScreen(
                                opportunityApplicationDetailCoordinator =
                                    opportunityApplicationDetailCoordinator,
                                homeSubScreen = homeSubScreen,
                                homeSubScreenHistory = homeSubScreenHistory,
                                screen = HomeSubScreen.LinkSupplement
                            )
                        } else {
                            // Reached when the ledger template is not SelfMedia, or when the deal
                            // already counts as published for the flow; the deal is archived at
                            // once. The template is read again at tap time rather than reusing the
                            // one passed to the screen.
                            viewModel.archiveDeal(project)
                        }
                    },
                    onRestoreToStage = { targetStage ->
                        viewModel.restoreArchivedDealToStage(project, targetStage)
                        writeDetailScreenDeal(detailScreenDeal, null)
                        writeOrderTabDetailDeal(orderTabDetailDeal, null)
                        writeOrdersNavigation(ordersNavigation, OrdersNavigationState())
                    }
                )
            } else {
                // Falls back to the dashboard when there is no project to show.
                HomeDashboardScreen(
                    state = readSelfMediaState(selfMediaState),
                    padding = padding,
                    isRefreshing = readSelfMediaState(selfMediaState).isHomeRefreshing,
                    onRefresh = { viewModel.refreshHomeFromCloud() },
                    incomeType = homeIncomeType,
                    onCreateDeal = {
                        openEditorForDeal(
                            membershipCenterState = membershipCenterState,
                            selfMediaState = selfMediaState,
                            freeDealLimitVisible = freeDealLimitVisible,
                            selectedTab = selectedTab,
                            ordersNavigation = ordersNavigation,
                            orderTabDetailDeal = orderTabDetailDeal,
                            editingDeal = editingDeal,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen,
                            deal = viewModel.createDraftDeal()
                        )
                    },
                    onOpenCalendar = {
                        openCalendar(
                            calendarOrigin = calendarOrigin,
                            selectedTab = selectedTab,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            origin = CalendarOrigin.Home
                        )
                    },
                    onOpenOpportunities = {
                        openOpportunities(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            opportunityCardFormRequestCoordinator =
                                opportunityCardFormRequestCoordinator,
                            opportunityCardForm = opportunityCardForm,
                            opportunityOrigin = opportunityOrigin,
                            opportunityListTab = opportunityListTab,
                            selectedOpportunity = selectedOpportunity,
                            selectedTab = selectedTab,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen,
                            origin = OpportunityOrigin.Home
                        )
                    },
                    opportunityEntryCount = opportunityEntryCount(opportunityState.items),
                    onSelectDeal = { selected ->
                        writeDetailScreenDeal(detailScreenDeal, selected)
                        writeHomeSubScreen(homeSubScreen, HomeSubScreen.Detail)
                    },
                    onViewAllMonthOrders = {
                        openCurrentMonthOrders(
                            selfMediaState = selfMediaState,
                            monthOrdersKey = monthOrdersKey,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen
                        )
                    },
                    onOpenHistoryForBilledDeals = {
                        openOrderHistory(
                            monthOrdersKey = homeHistoryMonthKey,
                            monthOrdersPreset = homeHistoryPreset,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen
                        )
                    },
                    onAdvanceDeal = { selected ->
                        advanceDealFromCard(
                            viewModel = viewModel,
                            detailScreenDeal = detailScreenDeal,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            deal = selected
                        )
                    },
                    onRollbackDeal = { selected ->
                        rollbackDealFromCard(viewModel, selfMediaState, selected)
                    },
                    opportunityEntrySignedOut = accountSession == null,
                    onOpenAccount = logoutAccountAction(
                        logoutCleanupBusy = logoutCleanupBusy,
                        launchAuthBusy = launchAuthBusy,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
                        oneClickLoginCoordinator = oneClickLoginCoordinator,
                        authFlowStateHolder = authFlowStateHolder,
                        viewModel = viewModel,
                        opportunityRepository = opportunityRepository,
                        explicitAccountClearInProgress = explicitAccountClearInProgress,
                        forceLoginAfterLogout = forceLoginAfterLogout,
                        accountSessionStore = accountSessionStore
                    ),
                    ledgerSwitcherAvailable = ledgerSwitcherVisible.readLedgerSwitcherVisible(),
                    onRequestLedgerSwitcher = { ledgerSwitcherVisible.writeLedgerSwitcherVisible(true) }
                )
            }
        }
        // Editor draws the deal held in editingDeal; with the slot empty the dashboard is drawn
        // instead.
        HomeSubScreen.Editor -> {
            val deal = readEditingDeal(editingDeal)
            if (deal != null) {
                // Saving calls viewModel.saveDeal and writes the saved deal into detailScreenDeal
                // only when its id is non-zero, so a new draft with id 0 does not fill the detail
                // slot. The detail slot is written before editingDeal is cleared and the screen
                // returns, so if Detail is the screen returned to, it reads the saved copy. Back
                // clears editingDeal without saving. onManageCategories switches to the Mine tab
                // and opens CategoryManagement with the requested level, leaving editingDeal set.
                ProjectEditorScreen(
                    project = deal,
                    template = LedgerTemplate.fromStorage(
                        readSelfMediaState(selfMediaState).ledgerSession.currentLedger?.template.orEmpty()
                    ),
                    categories = readSelfMediaState(selfMediaState).business.categories,
                    creatorAccounts = readSelfMediaState(selfMediaState).creatorAccounts,
                    writeAccess = readSelfMediaState(selfMediaState).ledgerSession.writeAccess,
                    padding = padding,
                    onBack = {
                        writeEditingDeal(editingDeal, null)
                        returnFromHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen
                        )
                    },
                    onSave = { saved ->
                        viewModel.saveDeal(saved)
                        if (saved.id != 0L) writeDetailScreenDeal(detailScreenDeal, saved)
                        writeEditingDeal(editingDeal, null)
                        returnFromHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen
                        )
                    },
                    // New deals (id 0) cannot be deleted yet.
                    onDelete = if (deal.id != 0L) {
                        {
                            // Deletion leaves the editor first: the slot is cleared, the screen
                            // returns, and only after that is deletingDeal set.
                            writeEditingDeal(editingDeal, null)
                            returnFromHomeSubScreen(
                                opportunityApplicationDetailCoordinator =
                                    opportunityApplicationDetailCoordinator,
                                homeSubScreenHistory = homeSubScreenHistory,
                                homeSubScreen = homeSubScreen
                            )
                            // deletingDeal receives the slot value captured at composition;
                            // onDelete takes no argument, so form edits not yet saved are not part
                            // of it.
                            writeDeletingDeal(deletingDeal, deal)
                        }
                    } else null,
                    onManageCategories = { level ->
                        writeCategoryInitialLevel(categoryInitialLevel, level)
                        writeSelectedTab(selectedTab, AppTab.Mine)
                        openMineSubScreen(
                            session = accountSession,
                            viewModel = viewModel,
                            mineSubScreen = mineSubScreen,
                            membershipCenterState = membershipCenterState,
                            accountFeedbackCoordinator = accountFeedbackCoordinator,
                            accountFeedbackBoundary = accountFeedbackBoundary,
                            mineSubScreenHistory = mineSubScreenHistory,
                            screen = MineSubScreen.CategoryManagement
                        )
                    }
                )
            } else {
                // Drawn when editingDeal is empty. Its onSelectDeal writes detailScreenDeal and
                // sets homeSubScreen to Detail directly through writeHomeSubScreen, without the
                // history list and coordinator that the Dashboard branch passes to
                // openHomeSubScreen; the other callbacks match the Dashboard branch.
                HomeDashboardScreen(
                    state = readSelfMediaState(selfMediaState),
                    padding = padding,
                    isRefreshing = readSelfMediaState(selfMediaState).isHomeRefreshing,
                    onRefresh = { viewModel.refreshHomeFromCloud() },
                    incomeType = homeIncomeType,
                    onCreateDeal = {
                        openEditorForDeal(
                            membershipCenterState = membershipCenterState,
                            selfMediaState = selfMediaState,
                            freeDealLimitVisible = freeDealLimitVisible,
                            selectedTab = selectedTab,
                            ordersNavigation = ordersNavigation,
                            orderTabDetailDeal = orderTabDetailDeal,
                            editingDeal = editingDeal,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen,
                            deal = viewModel.createDraftDeal()
                        )
                    },
                    onOpenCalendar = {
                        openCalendar(
                            calendarOrigin = calendarOrigin,
                            selectedTab = selectedTab,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            origin = CalendarOrigin.Home
                        )
                    },
                    onOpenOpportunities = {
                        openOpportunities(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            opportunityCardFormRequestCoordinator =
                                opportunityCardFormRequestCoordinator,
                            opportunityCardForm = opportunityCardForm,
                            opportunityOrigin = opportunityOrigin,
                            opportunityListTab = opportunityListTab,
                            selectedOpportunity = selectedOpportunity,
                            selectedTab = selectedTab,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen,
                            origin = OpportunityOrigin.Home
                        )
                    },
                    opportunityEntryCount = opportunityEntryCount(opportunityState.items),
                    onSelectDeal = { selected ->
                        writeDetailScreenDeal(detailScreenDeal, selected)
                        writeHomeSubScreen(homeSubScreen, HomeSubScreen.Detail)
                    },
                    onViewAllMonthOrders = {
                        openCurrentMonthOrders(
                            selfMediaState = selfMediaState,
                            monthOrdersKey = monthOrdersKey,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen
                        )
                    },
                    onOpenHistoryForBilledDeals = {
                        openOrderHistory(
                            monthOrdersKey = homeHistoryMonthKey,
                            monthOrdersPreset = homeHistoryPreset,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen
                        )
                    },
                    onAdvanceDeal = { selected ->
                        advanceDealFromCard(
                            viewModel = viewModel,
                            detailScreenDeal = detailScreenDeal,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            deal = selected
                        )
                    },
                    onRollbackDeal = { selected ->
                        rollbackDealFromCard(viewModel, selfMediaState, selected)
                    },
                    opportunityEntrySignedOut = accountSession == null,
                    onOpenAccount = logoutAccountAction(
                        logoutCleanupBusy = logoutCleanupBusy,
                        launchAuthBusy = launchAuthBusy,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
                        oneClickLoginCoordinator = oneClickLoginCoordinator,
                        authFlowStateHolder = authFlowStateHolder,
                        viewModel = viewModel,
                        opportunityRepository = opportunityRepository,
                        explicitAccountClearInProgress = explicitAccountClearInProgress,
                        forceLoginAfterLogout = forceLoginAfterLogout,
                        accountSessionStore = accountSessionStore
                    ),
                    ledgerSwitcherAvailable = ledgerSwitcherVisible.readLedgerSwitcherVisible(),
                    onRequestLedgerSwitcher = { ledgerSwitcherVisible.writeLedgerSwitcherVisible(true) }
                )
            }
        }
        // LinkSupplement edits the publish link of the deal in linkScreenDeal, either as a plain
        // update or as the last step of archiving.
        HomeSubScreen.LinkSupplement -> {
            val deal = readLinkScreenDeal(linkScreenDeal)
            if (deal != null) {
                // Archive mode depends only on whether pendingArchiveDeal is non-null, not on
                // which deal it holds; the Detail branch sets both slots to the same project.
                val archiveMode = readPendingArchiveDeal(pendingArchiveDeal) != null
                // Back clears both slots, so leaving without saving drops the pending archive and
                // the deal stays unarchived.
                LinkSupplementScreen(
                    deal = deal,
                    padding = padding,
                    archiveMode = archiveMode,
                    onBack = {
                        writeLinkScreenDeal(linkScreenDeal, null)
                        writePendingArchiveDeal(pendingArchiveDeal, null)
                        returnFromHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen
                        )
                    },
                    onSave = { output ->
                        if (archiveMode) {
                            // In archive mode the raw output goes to archiveDealWithLinks
                            // unchanged; the trimming below applies only to plain updates, and the
                            // detail slot is not refreshed in this path.
                            viewModel.archiveDealWithLinks(deal, output)
                        } else {
                            // Whitespace is trimmed and a blank result becomes null. Example: "
                            // abc  " gives "abc", while "   " or a null output gives null, which
                            // clears publishUrl in the copy below.
                            val cleaned = output?.trim()?.takeIf { it.isNotBlank() }
                            // updated is built here only to refresh the detail slot; the view
                            // model is given the original deal and the cleaned link separately.
                            val updated = deal.copy(publishUrl = cleaned)
                            viewModel.updatePublishLinks(deal, cleaned)
                            // The detail slot is replaced only when it shows the same deal id, so
                            // a Detail screen for this deal shows the new link, while a different
                            // deal in the slot is left untouched.
                            if (readDetailScreenDeal(detailScreenDeal)?.id == deal.id) {
                                writeDetailScreenDeal(detailScreenDeal, updated)
                            }
                        }
                        writeLinkScreenDeal(linkScreenDeal, null)
                        writePendingArchiveDeal(pendingArchiveDeal, null)
                        returnFromHomeSubScreen(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen
                        )
                    }
                )
            } else {
                // Drawn when linkScreenDeal is empty. Its wiring is the same as the Editor
                // fallback, including the direct writeHomeSubScreen on deal selection, so a change
                // to the dashboard callbacks has to be made in every copy in this function to keep
                // them alike.
                HomeDashboardScreen(
                    state = readSelfMediaState(selfMediaState),
                    padding = padding,
                    isRefreshing = readSelfMediaState(selfMediaState).isHomeRefreshing,
                    onRefresh = { viewModel.refreshHomeFromCloud() },
                    incomeType = homeIncomeType,
                    onCreateDeal = {
                        openEditorForDeal(
                            membershipCenterState = membershipCenterState,
                            selfMediaState = selfMediaState,
                            freeDealLimitVisible = freeDealLimitVisible,
                            selectedTab = selectedTab,
                            ordersNavigation = ordersNavigation,
                            orderTabDetailDeal = orderTabDetailDeal,
                            editingDeal = editingDeal,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen,
                            deal = viewModel.createDraftDeal()
                        )
                    },
                    onOpenCalendar = {
                        openCalendar(
                            calendarOrigin = calendarOrigin,
                            selectedTab = selectedTab,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            origin = CalendarOrigin.Home
                        )
                    },
                    onOpenOpportunities = {
                        openOpportunities(
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            opportunityCardFormRequestCoordinator =
                                opportunityCardFormRequestCoordinator,
                            opportunityCardForm = opportunityCardForm,
                            opportunityOrigin = opportunityOrigin,
                            opportunityListTab = opportunityListTab,
                            selectedOpportunity = selectedOpportunity,
                            selectedTab = selectedTab,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen,
                            origin = OpportunityOrigin.Home
                        )
                    },
                    opportunityEntryCount = opportunityEntryCount(opportunityState.items),
                    onSelectDeal = { selected ->
                        writeDetailScreenDeal(detailScreenDeal, selected)
                        writeHomeSubScreen(homeSubScreen, HomeSubScreen.Detail)
                    },
                    onViewAllMonthOrders = {
                        openCurrentMonthOrders(
                            selfMediaState = selfMediaState,
                            monthOrdersKey = monthOrdersKey,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen
                        )
                    },
                    onOpenHistoryForBilledDeals = {
                        openOrderHistory(
                            monthOrdersKey = homeHistoryMonthKey,
                            monthOrdersPreset = homeHistoryPreset,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen
                        )
                    },
                    onAdvanceDeal = { selected ->
                        advanceDealFromCard(
                            viewModel = viewModel,
                            detailScreenDeal = detailScreenDeal,
                            selectedTab = selectedTab,
                            opportunityApplicationDetailCoordinator =
                                opportunityApplicationDetailCoordinator,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            deal = selected
                        )
                    },
                    onRollbackDeal = { selected ->
                        rollbackDealFromCard(viewModel, selfMediaState, selected)
                    },
                    opportunityEntrySignedOut = accountSession == null,
                    onOpenAccount = logoutAccountAction(
                        logoutCleanupBusy = logoutCleanupBusy,
                        launchAuthBusy = launchAuthBusy,
                        opportunityApplicationDetailCoordinator =
                            opportunityApplicationDetailCoordinator,
                        accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
                        oneClickLoginCoordinator = oneClickLoginCoordinator,
                        authFlowStateHolder = authFlowStateHolder,
                        viewModel = viewModel,
                        opportunityRepository = opportunityRepository,
                        explicitAccountClearInProgress = explicitAccountClearInProgress,
                        forceLoginAfterLogout = forceLoginAfterLogout,
                        accountSessionStore = accountSessionStore
                    ),
                    ledgerSwitcherAvailable = ledgerSwitcherVisible.readLedgerSwitcherVisible(),
                    onRequestLedgerSwitcher = { ledgerSwitcherVisible.writeLedgerSwitcherVisible(true) }
                )
            }
        }
    }
}
