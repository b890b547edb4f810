/*
 * Renders the main body of the app's scaffold: one screen for the selected bottom tab, the
 * optional bottom navigation bar, a status banner and an account sync banner, all layered inside
 * one full-size Box. The Home and Mine tabs animate between route frames supplied by the caller,
 * choosing a forward or backward transition by comparing frame depth. The Statistics and Orders
 * tabs hand OrdersScreen, ProjectDetailScreen or OrderHistoryScreen positional arguments and
 * callbacks. No state is owned here: every MutableState comes in through the constructor, so a
 * callback that writes one, such as switching selectedTab or clearing orderTabDetailDeal, changes
 * what the caller and the next composition see. Several callbacks write more than one holder in a
 * fixed order, for example setting categoryInitialLevel before moving to the Mine tab and opening
 * category management.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belretix.selfmediastats.account.AccountDeletionCompletion
import com.belretix.selfmediastats.account.AccountLoginAttempt
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionLease
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.feedback.FeedbackSubmissionOwner
import com.belretix.selfmediastats.feedback.FeedbackSubmissionState
import com.belretix.selfmediastats.feedback.HttpFeedbackApi
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.OpportunityState
import com.belretix.selfmediastats.points.PointsCenterUiState
import kotlinx.coroutines.CoroutineScope

/**
 * Takes every dependency and piece of UI state the scaffold body needs as constructor parameters,
 * so the composable invoke needs only the scaffold padding. The MutableState and State parameters
 * are shared holders, not snapshots: reads inside invoke subscribe the composition to them, and
 * writes from callbacks reach the caller. Parameters typed as a plain Boolean or UserSession?,
 * such as logoutCleanupBusy, shouldShowBottomNavigation or accountSession, are fixed vals for this
 * instance, so a new instance is needed before a change in them affects what is drawn.
 */
internal class SelfMediaStatsAppScaffoldContent(
    private val bottomNavScrollController: BottomNavigationScrollController,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val membershipCenterState: State<MembershipCenterUiState>,
    private val state: State<SelfMediaUiState>,
    private val viewModel: SelfMediaStatsViewModel,
    private val accountSession: UserSession?,
    private val homeRouteFrame: SubScreenFrame<HomeSubScreen>,
    private val mineRouteFrame: SubScreenFrame<MineSubScreen>,
    private val shouldShowBottomNavigation: Boolean,
    private val postLoginSyncUserId: MutableState<String?>,
    private val selectedTab: MutableState<AppTab>,
    private val ordersNavigation: MutableState<OrdersNavigationState>,
    private val ordersSelectedYear: MutableState<String?>,
    private val categoryInitialLevel: MutableState<Int>,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val deletingDeal: MutableState<Deal?>,
    private val settlementDateEditingDeal: MutableState<Deal?>,
    private val detailScreenDeal: MutableState<Deal?>,
    private val orderTabDetailDeal: MutableState<Deal?>,
    private val ledgerSwitcherVisible: MutableState<Boolean>,
    private val homeIncomeType: HomeIncomeType,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityListTab: MutableState<OpportunityListTab>,
    private val opportunityState: OpportunityState,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val accountSessionStore: SessionStore,
    private val opportunitySearchOwnerKey: String,
    private val scope: CoroutineScope,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    private val opportunityApplicationsState: State<OpportunityApplicationsState>,
    private val freeDealLimitVisible: MutableState<Boolean>,
    private val editingDeal: MutableState<Deal?>,
    private val homeSubScreen: MutableState<HomeSubScreen>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val calendarOrigin: MutableState<CalendarOrigin>,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val opportunityOrigin: MutableState<OpportunityOrigin>,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val monthOrdersKey: MutableState<String?>,
    private val homeHistoryMonthKey: MutableState<String?>,
    private val homeHistoryPreset: MutableState<OrderHistoryPreset>,
    private val opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    private val linkScreenDeal: MutableState<Deal?>,
    private val pendingArchiveDeal: MutableState<Deal?>,
    private val accountSettingsMessage: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val pendingCloudRestoreUserId: MutableState<String?>,
    private val launchAuthMessage: MutableState<String?>,
    private val accountSettingsBusy: Boolean,
    private val authApi: HttpAuthApi,
    private val accountDeletionRequestBusy: Boolean,
    private val accountDeletionConfirmBusy: Boolean,
    private val templateLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val currentFeedbackDraftUserId: String,
    private val feedbackDraftOwnerUserId: MutableState<String?>,
    private val feedbackCategory: MutableState<String>,
    private val feedbackContent: MutableState<String>,
    private val feedbackContact: MutableState<String>,
    private val feedbackSubmissionOwner: FeedbackSubmissionOwner?,
    private val feedbackApi: HttpFeedbackApi,
    private val currentFeedbackSubmissionOwner: State<FeedbackSubmissionOwner?>,
    private val currentFeedbackMineSubScreen: State<MineSubScreen>,
    private val pointsCenterState: State<PointsCenterUiState>,
    private val checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val ledgerCreationVisible: MutableState<Boolean>,
    private val pendingAuthenticatedMineDestination: MutableState<MineSubScreen?>,
    private val pendingAuthenticatedMineDestinationOwnerUserId: MutableState<String?>,
    private val logoutCleanupFailed: MutableState<Boolean>,
    private val avatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val accountConfirmation: MutableState<AccountConfirmation?>,
    private val accountDeletionCompletion: MutableState<AccountDeletionCompletion?>,
    private val activeOneClickAttempt: MutableState<AccountLoginAttempt?>,
    private val platformMessagesState: State<PlatformMessagesUiState>,
    private val membershipCodeRedemptionState: State<MembershipCodeRedemptionUiState>,
    private val importTargetDialogVisible: MutableState<Boolean>,
    private val feedbackSubmissionState: MutableState<FeedbackSubmissionState>,
    private val activeValidatedSession: MutableState<UserSession?>,
    private val activeValidatedLease: MutableState<SessionLease?>,
    private val appStatusFeedback: MutableState<SmjStatusFeedbackPresentation?>,
) {
    // Draws the whole body for the current tab. The padding is not applied to the outer Box but is
    // forwarded to each tab screen, so the bottom navigation, the status banner and the sync
    // banner are positioned against the full Box rather than the padded area.
    @Composable
    operator fun invoke(
        padding: PaddingValues,
    ) {
        // The nested scroll connection sits on the outer Box, so scroll deltas from whichever tab
        // is showing pass through bottomNavScrollController. The same controller is handed to
        // SelfMediaBottomNavigation below, which links the bar to the scroll events collected
        // here.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .nestedScroll(bottomNavScrollController.nestedScrollConnection),
        ) {
            // Reading selectedTab.value here subscribes this composition to the tab, so any
            // callback that assigns it, including the ones below that jump to AppTab.Mine, swaps
            // the branch on the next recomposition. Only one tab screen is composed at a time, and
            // a tab that leaves the composition keeps only what its shared state holders retain.
            when (selectedTab.value) {
                AppTab.Home -> {
                    // homeRouteFrame comes from the caller and carries the HomeSubScreen, its
                    // depth and an animation key. contentKey uses that key rather than the whole
                    // frame, so two frames with an equal animationKey count as the same content
                    // and do not animate, while a changed key starts a transition.
                    AnimatedContent(
                        targetState = homeRouteFrame,
                        transitionSpec = {
                            if (targetState.depth > initialState.depth) {
                                // Only a strictly greater depth counts as forward. Going from
                                // depth 1 to depth 2 slides forward, while going from 2 to 1, or
                                // from 1 to 1 with a new animation key, takes the backward
                                // transition below.
                                standardForwardTransition()
                            } else {
                                standardBackwardTransition()
                            }
                        },
                        contentKey = { frame -> frame.animationKey },
                        label = "HomeRouteTransition",
                        modifier = Modifier.fillMaxSize(),
                    ) { frame ->
                        HomeSubScreenContent(
                            screen = frame.screen,
                            padding = padding,
                            viewModel = viewModel,
                            homeIncomeType = homeIncomeType,
                            membershipCenterState = membershipCenterState,
                            selfMediaState = state,
                            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
                            opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
                            opportunityListTab = opportunityListTab,
                            opportunityState = opportunityState,
                            accountSession = accountSession,
                            logoutCleanupBusy = logoutCleanupBusy,
                            launchAuthBusy = launchAuthBusy,
                            explicitAccountClearInProgress = explicitAccountClearInProgress,
                            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
                            oneClickLoginCoordinator = oneClickLoginCoordinator,
                            forceLoginAfterLogout = forceLoginAfterLogout,
                            authFlowStateHolder = authFlowStateHolder,
                            opportunityRepository = opportunityRepository,
                            accountSessionStore = accountSessionStore,
                            opportunitySearchOwnerKey = opportunitySearchOwnerKey,
                            scope = scope,
                            accountFeedbackCoordinator = accountFeedbackCoordinator,
                            accountFeedbackBoundary = accountFeedbackBoundary,
                            pendingOpportunityTabAfterLogin = pendingOpportunityTabAfterLogin,
                            opportunityApplicationsState = opportunityApplicationsState,
                            freeDealLimitVisible = freeDealLimitVisible,
                            selectedTab = selectedTab,
                            ordersNavigation = ordersNavigation,
                            orderTabDetailDeal = orderTabDetailDeal,
                            editingDeal = editingDeal,
                            homeSubScreen = homeSubScreen,
                            homeSubScreenHistory = homeSubScreenHistory,
                            mineSubScreen = mineSubScreen,
                            calendarOrigin = calendarOrigin,
                            opportunityCardForm = opportunityCardForm,
                            opportunityOrigin = opportunityOrigin,
                            selectedOpportunity = selectedOpportunity,
                            detailScreenDeal = detailScreenDeal,
                            monthOrdersKey = monthOrdersKey,
                            homeHistoryMonthKey = homeHistoryMonthKey,
                            homeHistoryPreset = homeHistoryPreset,
                            ledgerSwitcherVisible = ledgerSwitcherVisible,
                            mineSubScreenHistory = mineSubScreenHistory,
                            opportunityCardFormOwnerKey = opportunityCardFormOwnerKey,
                            categoryInitialLevel = categoryInitialLevel,
                            deletingDeal = deletingDeal,
                            linkScreenDeal = linkScreenDeal,
                            pendingArchiveDeal = pendingArchiveDeal,
                        )
                    }
                }

                // The Statistics tab renders OrdersScreen. Its route stack lives in
                // ordersNavigation and its year filter in ordersSelectedYear, and both are held by
                // the caller, so they persist while another tab is shown.
                AppTab.Statistics -> {
                    // Arguments are positional, so their order must match OrdersScreen's parameter
                    // list exactly; swapping two lambdas of the same shape, such as the advance,
                    // rollback and archive callbacks that each take a deal, would still compile.
                    // Entitlement and whether it has been resolved are read from
                    // membershipCenterState here. The push and replace route actions get the same
                    // membership and feedback objects, while the pop action only needs
                    // ordersNavigation.
                    OrdersScreen(
                        state.value,
                        membershipCenterState.value.entitlement,
                        membershipCenterState.value.isEntitlementResolved,
                        ProFeatureRequiredReference(accountFeedbackCoordinator, accountFeedbackBoundary),
                        padding,
                        ordersNavigation.value,
                        ordersSelectedYear.value,
                        { year -> ordersSelectedYear.value = year },
                        PushOrdersRouteAction(
                            membershipCenterState,
                            state,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            ordersNavigation,
                        ),
                        ReplaceOrdersRouteAction(
                            membershipCenterState,
                            state,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            ordersNavigation,
                        ),
                        PopOrdersRouteAction(ordersNavigation),
                        { savedDeal ->
                            viewModel.saveDeal(savedDeal)
                            // The saved deal goes to updateOrdersDetail with ordersNavigation
                            // right after saveDeal, so the route is handed the edited copy
                            // directly rather than a value read back from state.
                            updateOrdersDetail(ordersNavigation, savedDeal)
                        },
                        { level ->
                            categoryInitialLevel.value = level
                            // categoryInitialLevel is written before the tab switch and the sub
                            // screen request, so the requested level is already in place when
                            // CategoryManagement is composed on the Mine tab. This callback does
                            // not touch ordersNavigation, so the Statistics route stays where it
                            // was.
                            selectedTab.value = AppTab.Mine
                            // The destination is requested through openMineSubScreen, together
                            // with the session, membership state, feedback objects and
                            // mineSubScreenHistory, instead of by assigning mineSubScreen directly
                            // as the sync banner callback at the end of this method does.
                            openMineSubScreen(
                                accountSession,
                                viewModel,
                                mineSubScreen,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistory,
                                MineSubScreen.CategoryManagement,
                            )
                        },
                        { deal ->
                            popOrdersRoute(ordersNavigation)
                            // The current orders route is popped before deletingDeal is set. Both
                            // writes happen in the same callback, so they reach the next
                            // recomposition together.
                            deletingDeal.value = deal
                        },
                        { deal, links ->
                            // Blank input clears the stored links
                            val normalizedLinks = links?.trim()?.takeIf { it.isNotBlank() }
                            // Worked examples: "  abc  " becomes "abc", "   " becomes null, and
                            // null stays null. The local copy exists so the route can be updated
                            // with the new publishUrl straight away.
                            val updatedDeal = deal.copy(publishUrl = normalizedLinks)
                            // updatePublishLinks receives the original deal, not updatedDeal,
                            // together with the normalized value, so the change is passed as the
                            // old deal plus the new links.
                            viewModel.updatePublishLinks(deal, normalizedLinks)
                            updateOrdersDetail(ordersNavigation, updatedDeal)
                        },
                        { _, receipt -> viewModel.saveReceipt(receipt) },
                        viewModel::deleteReceipt,
                        { deal -> advanceUnifiedProject(viewModel, detailScreenDeal, ordersNavigation, deal) },
                        { deal -> rollbackDealFromCard(viewModel, state, deal) },
                        { deal -> archiveUnifiedProject(viewModel, deal) },
                        { deal, targetStage ->
                            restoreArchivedDealToStage(
                                viewModel,
                                detailScreenDeal,
                                orderTabDetailDeal,
                                ordersNavigation,
                                deal,
                                targetStage,
                            )
                        },
                        ledgerSwitcherVisible.value,
                        { ledgerSwitcherVisible.value = true },
                    )
                }

                // The Orders tab shows one project in detail when orderTabDetailDeal is set and
                // resolves, and otherwise shows the full order history list. Picking a row in that
                // list sets orderTabDetailDeal, which moves this branch to the detail screen on
                // the next recomposition.
                AppTab.Orders -> {
                    // The holder is read once into a local, so the null check and the project
                    // lookup both use the same deal.
                    val currentOrderTabDeal = orderTabDetailDeal.value
                    // currentProject gets the whole state holder and the session along with the
                    // selected deal. Its result, not the stored deal, is what the detail screen
                    // and every callback below act on.
                    val detailProject =
                        currentOrderTabDeal?.let { deal ->
                            currentProject(state, accountSession, deal)
                        }
                    // A non-null project needs both a selected deal and a successful lookup. The
                    // ledger template, categories, creator accounts, receipts and write access
                    // then all come from the same state value.
                    if (detailProject != null) {
                        // The template comes from the current ledger's stored template string;
                        // when there is no current ledger or its template is null, an empty string
                        // goes to LedgerTemplate.fromStorage instead. The advance and restore
                        // callbacks on this tab still receive detailScreenDeal and
                        // ordersNavigation, the same holders used from Statistics, and restore
                        // also gets orderTabDetailDeal.
                        ProjectDetailScreen(
                            detailProject,
                            LedgerTemplate.fromStorage(
                                state.value.ledgerSession.currentLedger?.template
                                    ?: "",
                            ),
                            state.value.business.categories,
                            state.value.creatorAccounts,
                            state.value.business.receipts,
                            state.value.ledgerSession.writeAccess,
                            padding,
                            { orderTabDetailDeal.value = null },
                            { savedDeal ->
                                viewModel.saveDeal(savedDeal)
                                // Pointing orderTabDetailDeal at the saved copy keeps the detail
                                // open, and the next lookup through currentProject starts from the
                                // edited deal.
                                orderTabDetailDeal.value = savedDeal
                            },
                            { level ->
                                categoryInitialLevel.value = level
                                // Same order as on the Statistics tab: level first, then the Mine
                                // tab, then the CategoryManagement request. orderTabDetailDeal is
                                // not cleared, so returning to Orders shows the same project.
                                selectedTab.value = AppTab.Mine
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreen,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistory,
                                    MineSubScreen.CategoryManagement,
                                )
                            },
                            {
                                // Clearing orderTabDetailDeal before deletingDeal is set closes
                                // the detail, so this tab falls back to the history list while the
                                // deal waits for deletion.
                                orderTabDetailDeal.value = null
                                // detailProject is the resolved project, so deletion targets what
                                // the screen was showing rather than the raw deal stored in
                                // orderTabDetailDeal.
                                deletingDeal.value = detailProject
                            },
                            viewModel::saveReceipt,
                            viewModel::deleteReceipt,
                            { advanceUnifiedProject(viewModel, detailScreenDeal, ordersNavigation, detailProject) },
                            { rollbackDealFromCard(viewModel, state, detailProject) },
                            { archiveUnifiedProject(viewModel, detailProject) },
                            { targetStage ->
                                restoreArchivedDealToStage(
                                    viewModel,
                                    detailScreenDeal,
                                    orderTabDetailDeal,
                                    ordersNavigation,
                                    detailProject,
                                    targetStage,
                                )
                            },
                        )
                    } else {
                        // Also shown when the selected deal no longer resolves to a project
                        OrderHistoryScreen(
                            state.value.allDeals,
                            state.value.creatorAccounts,
                            padding,
                            null,
                            { deal -> orderTabDetailDeal.value = deal },
                            "订单",
                        )
                    }
                }

                // The Mine tab mirrors the Home tab: mineRouteFrame is animated with the same
                // depth rule and keyed by animationKey. MineRouteContent receives the frame itself
                // rather than only its screen.
                AppTab.Mine -> {
                    // Besides navigation state, MineRouteContent gets the account, feedback draft,
                    // launcher, confirmation and session holders. Whatever the Mine sub screens
                    // write therefore lands in the caller's holders through this one call.
                    AnimatedContent(
                        targetState = mineRouteFrame,
                        transitionSpec = {
                            if (targetState.depth > initialState.depth) {
                                standardForwardTransition()
                            } else {
                                standardBackwardTransition()
                            }
                        },
                        contentKey = { frame -> frame.animationKey },
                        label = "MineRouteTransition",
                        modifier = Modifier.fillMaxSize(),
                    ) { frame ->
                        MineRouteContent(
                            frame = frame,
                            accountSession = accountSession,
                            padding = padding,
                            accountSettingsMessage = accountSettingsMessage,
                            membershipCenterState = membershipCenterState,
                            accountFeedbackCoordinator = accountFeedbackCoordinator,
                            accountFeedbackBoundary = accountFeedbackBoundary,
                            viewModel = viewModel,
                            logoutCleanupBusy = logoutCleanupBusy,
                            launchAuthBusy = launchAuthBusy,
                            explicitAccountClearInProgress = explicitAccountClearInProgress,
                            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
                            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
                            oneClickLoginCoordinator = oneClickLoginCoordinator,
                            forceLoginAfterLogout = forceLoginAfterLogout,
                            authFlowStateHolder = authFlowStateHolder,
                            opportunityRepository = opportunityRepository,
                            accountSessionStore = accountSessionStore,
                            opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
                            opportunityListTab = opportunityListTab,
                            state = state,
                            authRepository = authRepository,
                            pendingOpportunityTabAfterLogin = pendingOpportunityTabAfterLogin,
                            postLoginSyncUserId = postLoginSyncUserId,
                            pendingCloudRestoreUserId = pendingCloudRestoreUserId,
                            launchAuthMessage = launchAuthMessage,
                            accountSettingsBusy = accountSettingsBusy,
                            authApi = authApi,
                            accountDeletionRequestBusy = accountDeletionRequestBusy,
                            accountDeletionConfirmBusy = accountDeletionConfirmBusy,
                            templateLauncher = templateLauncher,
                            exportLauncher = exportLauncher,
                            currentFeedbackDraftUserId = currentFeedbackDraftUserId,
                            feedbackDraftOwnerUserId = feedbackDraftOwnerUserId,
                            feedbackCategory = feedbackCategory,
                            feedbackContent = feedbackContent,
                            feedbackContact = feedbackContact,
                            feedbackSubmissionOwner = feedbackSubmissionOwner,
                            feedbackApi = feedbackApi,
                            scope = scope,
                            currentFeedbackSubmissionOwner = currentFeedbackSubmissionOwner,
                            currentFeedbackMineSubScreen = currentFeedbackMineSubScreen,
                            pointsCenterState = pointsCenterState,
                            mineSubScreen = mineSubScreen,
                            mineSubScreenHistory = mineSubScreenHistory,
                            checkInSuccessPresentation = checkInSuccessPresentation,
                            calendarOrigin = calendarOrigin,
                            selectedTab = selectedTab,
                            homeSubScreenHistory = homeSubScreenHistory,
                            homeSubScreen = homeSubScreen,
                            opportunityCardForm = opportunityCardForm,
                            opportunityOrigin = opportunityOrigin,
                            selectedOpportunity = selectedOpportunity,
                            ledgerSwitcherVisible = ledgerSwitcherVisible,
                            pendingAvatarCropUri = pendingAvatarCropUri,
                            phoneRebindChallenge = phoneRebindChallenge,
                            ledgerCreationVisible = ledgerCreationVisible,
                            categoryInitialLevel = categoryInitialLevel,
                            pendingAuthenticatedMineDestination = pendingAuthenticatedMineDestination,
                            pendingAuthenticatedMineDestinationOwnerUserId = pendingAuthenticatedMineDestinationOwnerUserId,
                            logoutCleanupFailed = logoutCleanupFailed,
                            avatarLauncher = avatarLauncher,
                            accountConfirmation = accountConfirmation,
                            accountDeletionCompletion = accountDeletionCompletion,
                            activeOneClickAttempt = activeOneClickAttempt,
                            platformMessagesState = platformMessagesState,
                            membershipCodeRedemptionState = membershipCodeRedemptionState,
                            importTargetDialogVisible = importTargetDialogVisible,
                            feedbackSubmissionState = feedbackSubmissionState,
                            activeValidatedSession = activeValidatedSession,
                            activeValidatedLease = activeValidatedLease,
                        )
                    }
                }
            }

            // The bar is composed after the tab content inside the same Box, so it draws above it.
            // When shouldShowBottomNavigation is false the bar is left out entirely, and the
            // status banner below drops its 92.dp bottom offset.
            if (shouldShowBottomNavigation) {
                // Only the bar is wrapped in LegacyLockedUiTheme; the tab screens and both banners
                // are composed outside it. boxScope = this@Box hands the bar the enclosing
                // BoxScope, so it can use Box alignment.
                LegacyLockedUiTheme {
                    SelfMediaBottomNavigation(
                        boxScope = this@Box,
                        membershipCenterState = membershipCenterState,
                        state = state,
                        opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
                        scrollController = bottomNavScrollController,
                        selectedTab = selectedTab,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        mineSubScreen = mineSubScreen,
                        mineSubScreenHistory = mineSubScreenHistory,
                        ordersNavigation = ordersNavigation,
                        ordersSelectedYear = ordersSelectedYear,
                        orderTabDetailDeal = orderTabDetailDeal,
                        freeDealLimitVisible = freeDealLimitVisible,
                        editingDeal = editingDeal,
                    )
                }
            }

            // The status banner is composed only while appStatusFeedback holds a presentation.
            // zIndex 11 puts it above the sync banner at 10 and above the unindexed tab content
            // and bar. Padding comes after the 432.dp width cap, so the horizontal padding is
            // taken from inside that maximum. The bottom gap is 92.dp while the bar is shown, to
            // lift the banner above it, and space16 otherwise.
            appStatusFeedback.value?.let { presentation ->
                SmjStatusBanner(
                    presentation.title,
                    presentation.message,
                    SmjAppIcons.badge,
                    Modifier
                        .align(Alignment.BottomCenter)
                        .zIndex(11f)
                        .widthIn(max = 432.dp)
                        .padding(horizontal = SmjAppSpacing.space16)
                        .padding(bottom = if (shouldShowBottomNavigation) 92.dp else SmjAppSpacing.space16)
                        .testTag("data_refresh_success_banner"),
                )
            }

            // The sync banner is composed on every tab and receives state.value.accountSync. It is
            // pinned to the top with zIndex 10, one below the status banner.
            AccountSyncTopBanner(
                state.value.accountSync,
                Modifier
                    .align(Alignment.TopCenter)
                    .zIndex(10f),
                {
                    // postLoginSyncUserId is cleared first, so no post-login sync user remains set
                    // when the Account screen opens.
                    postLoginSyncUserId.value = null
                    selectedTab.value = AppTab.Mine
                    // History is emptied before mineSubScreen is set, so backing out of Account
                    // does not return to sub screens opened earlier. Unlike the category callbacks
                    // above, this assigns the screen directly instead of going through
                    // openMineSubScreen.
                    mineSubScreenHistory.value = emptyList()
                    mineSubScreen.value = MineSubScreen.Account
                },
            )
        }
    }
}
