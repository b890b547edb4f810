/*
 * Chooses and draws the page for one frame of the personal section, reading live values from the
 * State fields and building every click handler that page needs. Each branch of the when on
 * frame.screen opens a replace group and derives display values from selfMediaUiState,
 * pointsCenterState, membershipCenterState or the session. It then caches its callbacks with
 * composer.cache, keyed on what they capture, calls one screen composable and closes the group.
 * All navigation goes through shared helpers such as openMineSubScreen and
 * returnFromMineSubScreen, which receive the same current-screen and history states, so every page
 * moves through one navigation state. The login, logout, deletion and feedback helpers are also
 * handed the same coordinators, busy flags and pending-state holders, so they act on the same
 * state from whichever page they are called.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.belretix.selfmediastats.accountcloud.ImportedAvatar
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
import com.belretix.selfmediastats.domain.TemplatePresentation
import com.belretix.selfmediastats.feedback.FeedbackSubmissionOwner
import com.belretix.selfmediastats.feedback.FeedbackSubmissionState
import com.belretix.selfmediastats.feedback.HttpFeedbackApi
import com.belretix.selfmediastats.feedback.isSubmitting
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.update.ServerUpdateInfo

import kotlin.NoWhenBranchMatchedException

import kotlinx.coroutines.CoroutineScope

// Renders the screen for the current MineSubScreen and wires up its callbacks.
internal class SelfMediaStatsAppMineSubScreenContent(
    private val accountSession: UserSession?,
    private val padding: PaddingValues,
    private val accountSettingsMessageState: MutableState<String?>,
    private val membershipCenterState: State<MembershipCenterUiState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val viewModel: SelfMediaStatsViewModel,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val accountSessionStore: SessionStore,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityListTabState: MutableState<OpportunityListTab>,
    private val selfMediaUiState: State<SelfMediaUiState>,
    private val authRepository: AuthRepository,
    private val pendingOpportunityTabAfterLoginState: MutableState<OpportunityListTab?>,
    private val postLoginSyncUserIdState: MutableState<String?>,
    private val pendingCloudRestoreUserIdState: MutableState<String?>,
    private val launchAuthMessageState: MutableState<String?>,
    private val accountSettingsBusy: Boolean,
    private val authApi: HttpAuthApi,
    private val accountDeletionRequestBusy: Boolean,
    private val accountDeletionConfirmBusy: Boolean,
    private val templateLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val currentFeedbackDraftUserId: String,
    private val feedbackDraftOwnerUserIdState: MutableState<String?>,
    private val feedbackCategoryState: MutableState<String>,
    private val feedbackContentState: MutableState<String>,
    private val feedbackContactState: MutableState<String>,
    private val feedbackSubmissionOwner: FeedbackSubmissionOwner?,
    private val feedbackApi: HttpFeedbackApi,
    private val scope: CoroutineScope,
    private val currentFeedbackSubmissionOwnerState: State<FeedbackSubmissionOwner?>,
    private val currentFeedbackMineSubScreenState: State<MineSubScreen>,
    private val pointsCenterState: State<PointsCenterUiState>,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
    private val checkInSuccessPresentationState: MutableState<CheckInSuccessPresentation?>,
    private val calendarOriginState: MutableState<CalendarOrigin>,
    private val selectedTabState: MutableState<AppTab>,
    private val homeSubScreenHistoryState: MutableState<List<HomeSubScreen>>,
    private val homeSubScreenState: MutableState<HomeSubScreen>,
    private val opportunityCardFormState: MutableState<OpportunityCardFormState?>,
    private val opportunityOriginState: MutableState<OpportunityOrigin>,
    private val selectedOpportunityState: MutableState<Opportunity?>,
    private val ledgerSwitcherVisibleState: MutableState<Boolean>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val ledgerCreationVisibleState: MutableState<Boolean>,
    private val categoryInitialLevelState: MutableState<Int>,
    private val pendingAuthenticatedMineDestinationState: MutableState<MineSubScreen?>,
    private val pendingAuthenticatedMineDestinationOwnerUserIdState: MutableState<String?>,
    private val logoutCleanupFailedState: MutableState<Boolean>,
    private val avatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val accountConfirmationState: MutableState<AccountConfirmation?>,
    private val accountDeletionCompletionState: MutableState<AccountDeletionCompletion?>,
    private val activeOneClickAttemptState: MutableState<AccountLoginAttempt?>,
    private val platformMessagesState: State<PlatformMessagesUiState>,
    private val membershipCodeRedemptionState: State<MembershipCodeRedemptionUiState>,
    private val importTargetDialogVisibleState: MutableState<Boolean>,
    private val feedbackSubmissionState: MutableState<FeedbackSubmissionState>,
    private val activeValidatedSessionState: MutableState<UserSession?>,
    private val activeValidatedLeaseState: MutableState<SessionLease?>,
) {
    // Runs once for each composition of a sub-screen frame, inside the caller's composer. The
    // changed flags are used here only for the trace call; a composable body receives none, so 0
    // is passed. Plain constructor values such as
    // accountSession and the busy flags are fixed for this instance. State and MutableState fields
    // are read live through .value.
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        frame: SubScreenFrame<MineSubScreen>,
    ) {
        // The composer is held in a local so each branch can open and close replace groups and
        // look up cached lambdas by hand. Every startReplaceGroup below is matched by exactly one
        // endReplaceGroup on every path through its branch, nested in the same order. An
        // unbalanced pair would leave the slot table out of step and break the next composition of
        // this frame.
        val composer = currentComposer
        val changed = 0
        // The start event is only emitted while a system trace is recording, and the matching
        // check after the when closes it. The key and label only tag this body in trace output and
        // have no effect on what is drawn.
        if (isTraceInProgress()) {
            traceEventStart(
                -83284960,
                changed,
                -1,
                "com.belretix.selfmediastats.ui.SelfMediaStatsApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SelfMediaStatsApp.kt:3822)"
            )
        }
        // Each MineSubScreen value has its own branch with its own group key. Because of that,
        // moving to another screen replaces the whole group: the cached lambdas and remembered
        // values of the old page are dropped rather than handed to the new one.
        when (frame.screen) {
            // The dashboard is the only branch that gathers data from three sources (UI state,
            // points center and membership center) into one presentation object before drawing.
            MineSubScreen.Dashboard -> {
                composer.startReplaceGroup(899775404)
                // Fixed from this instance's session for the whole composition. The click lambdas
                // below capture the local by value, which is why isLoggedIn appears in each of
                // their cache keys.
                val isLoggedIn = accountSession != null
                // Prefers the points center's own summary once it reports hasLoaded, and otherwise
                // uses the copy kept in the main UI state. For example, before the first points
                // fetch hasLoaded is false and the dashboard shows selfMediaUiState's summary;
                // after it, the pointsCenterState summary is used. The streak, today flag and task
                // list below all follow the same choice.
                val pointsSummary =
                    if (pointsCenterState.value.hasLoaded) {
                        pointsCenterState.value.summary
                    } else {
                        selfMediaUiState.value.pointsSummary
                    }
                // Maps the current ledger's stored template string to feature flags. With no
                // current ledger the template falls back through orEmpty(), and whatever
                // LedgerTemplate.fromStorage returns for that decides the flag. The AccountMatrix
                // branch repeats this exact derivation to guard its page, so the dashboard entry
                // and the page agree only while both stay the same.
                val showCreatorAccounts =
                    LedgerFeatureVisibility.forTemplate(
                        LedgerTemplate.fromStorage(
                            selfMediaUiState.value.ledgerSession.currentLedger?.template.orEmpty()
                        )
                    ).showCreatorAccounts
                // The display name comes from mineAccountDisplayName, which sees both the UI state
                // and the possibly null session, so signed-out users still get a name from it.
                val accountName = mineAccountDisplayName(selfMediaUiState.value, accountSession)
                val accountAvatarUri = selfMediaUiState.value.accountAvatarUri
                val accountSync = selfMediaUiState.value.accountSync
                // Read from the summary chosen above, so before the points center loads this is
                // the streak stored in the main UI state.
                val consecutiveDays = pointsSummary.checkIn.consecutiveDays
                // The value from mineUsageDays is narrowed with toInt() because the presentation
                // takes an Int day count.
                val usageDays = mineUsageDays(selfMediaUiState.value).toInt()
                // Counts only deals that are not soft-deleted. With five deals of which two have
                // deletedAt set, activeDealCount is 3. The deleted ones are what the Trash branch
                // lists.
                val activeDealCount = selfMediaUiState.value.allDeals.count { deal ->
                    deal.deletedAt == null
                }
                // The ledger-management entry is shown only when the ledger limit is above one. A
                // limit of 1 gives false; a limit of 2 or more gives true.
                val showLedgerManagement = selfMediaUiState.value.ledgerSession.ledgerLimit > 1
                val checkedInToday = pointsSummary.checkIn.checkedInToday
                // Passed through so the dashboard can reflect an update check that was started
                // from the Update page.
                val updateState = selfMediaUiState.value.updateState
                // Taken from membershipCenterState's entitlement, so it changes when the
                // membership center reloads, not when the main UI state does.
                val membershipExpiresAt = membershipCenterState.value.entitlement.expiresAt
                // True as soon as any one task is eligible and not yet claimed. An empty task
                // list, or one where every eligible task is already claimed, gives false.
                val pointTaskRewardAvailable = pointsSummary.tasks.any { task ->
                    task.eligible && !task.claimed
                }
                // All derived values go into one presentation object that PersonalCenterScreen
                // draws. The check-in handler also captures this object, so building a new
                // presentation also rebuilds that handler.
                val presentation =
                    buildPersonalCenterPresentation(
                        isLoggedIn,
                        accountName,
                        accountAvatarUri,
                        accountSync,
                        consecutiveDays,
                        usageDays,
                        activeDealCount,
                        showLedgerManagement,
                        checkedInToday,
                        showCreatorAccounts,
                        updateState,
                        membershipExpiresAt,
                        pointTaskRewardAvailable,
                    )
                // Each callback sits in its own replace group so its cached slot keeps a fixed
                // position no matter which other callbacks exist around it.
                composer.startReplaceGroup(1137459822)
                // The non-short-circuit or is required here. Every changed or changedInstance call
                // consumes one slot, so all of them must run on every composition to keep later
                // slots aligned; a short-circuiting || would skip the calls after the first true
                // one and shift every read after it. changed compares by equals, changedInstance
                // by identity.
                val accountClickChanged = composer.changed(isLoggedIn) or
                    composer.changed(accountSettingsMessageState) or
                    composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore)
                // Returns the stored lambda unless a key above reported a change, so
                // PersonalCenterScreen gets the same instance across recompositions and can skip
                // redrawing the card. The key lists both the session and isLoggedIn because the
                // lambda captures both.
                val onAccountClick = composer.cache<() -> Unit>(accountClickChanged) {
                    {
                        // Signed-in users open the account settings page; signed-out users start
                        // login from local mode instead. The choice is made when the click runs,
                        // but from the isLoggedIn captured at build time, which the cache key
                        // keeps current.
                        if (isLoggedIn) {
                            // Cleared before opening AccountSettings so the page does not show a
                            // result message left over from an earlier save.
                            accountSettingsMessageState.value = null
                            // AccountSettings is pushed through openMineSubScreen, which receives
                            // the history state and the membership and feedback inputs shared by
                            // every forward navigation in this file.
                            openMineSubScreen(
                                accountSession,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.AccountSettings,
                            )
                        } else {
                            // Signed-out click. The helper receives both busy flags, the login
                            // coordinators, the repositories and the clear and force-login states,
                            // so starting login here uses the same inputs as the points and
                            // membership login paths further down.
                            requestLaunchLoginFromLocalMode(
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
                            )
                        }
                    }
                }
                // Closes the account-click group before the next callback group opens, keeping the
                // groups side by side rather than nested.
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137474164)
                // Lists presentation and pointsSummary because the lambda captures both locals,
                // and a fresh presentation or summary object has to produce a new handler that
                // sees it.
                val checkInChanged = composer.changed(isLoggedIn) or
                    composer.changedInstance(presentation) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(viewModel) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore) or
                    composer.changedInstance(pointsSummary)
                val onCheckInClick = composer.cache<() -> Unit>(checkInChanged) {
                    {
                        // onDashboardCheckInClick gets the login plumbing together with
                        // checkInSuccessPresentationState and the current points summary. Whether
                        // a click starts login or performs the check-in, and whether a success
                        // presentation is shown, is therefore decided inside that helper.
                        onDashboardCheckInClick(
                            isLoggedIn,
                            presentation,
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
                            checkInSuccessPresentationState,
                            pointsSummary,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137513575)
                // Same inputs as the account-click key except the settings message, which this
                // lambda never touches.
                val membershipClickChanged = composer.changed(isLoggedIn) or
                    composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore)
                val onMembershipClick = composer.cache<() -> Unit>(membershipClickChanged) {
                    {
                        // Same split as the account card: the membership page for signed-in users
                        // and the local-mode login flow otherwise.
                        if (isLoggedIn) {
                            openMineSubScreen(
                                accountSession,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.Membership,
                            )
                        } else {
                            requestLaunchLoginFromLocalMode(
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
                            )
                        }
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137525243)
                // Key for the quick-action handler. It covers the session, the view model, the two
                // opportunity coordinators and the list-tab state, which are the values most
                // likely to be replaced.
                val quickActionChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(opportunityCardFormRequestCoordinator) or
                    composer.changed(opportunityListTabState)
                // One handler serves every PersonalCenterQuickAction. The chosen action is passed
                // last to onDashboardQuickAction, which also receives the tab, home sub-screen,
                // calendar and opportunity states, so a quick action can lead outside the Mine
                // tab.
                val onQuickAction = composer.cache<(PersonalCenterQuickAction) -> Unit>(quickActionChanged) {
                    { action ->
                        onDashboardQuickAction(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            calendarOriginState,
                            selectedTabState,
                            homeSubScreenHistoryState,
                            homeSubScreenState,
                            opportunityApplicationDetailCoordinator,
                            opportunityCardFormRequestCoordinator,
                            opportunityCardFormState,
                            opportunityOriginState,
                            opportunityListTabState,
                            selectedOpportunityState,
                            action,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137551802)
                // Only the inputs of openMineSubScreen and openLedgerManagement that can change
                // identity are keyed; the navigation states are the same State objects every time.
                val listActionChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Maps each list row to a destination when the row is tapped.
                val onListAction = composer.cache<(PersonalCenterListAction) -> Unit>(listActionChanged) {
                    { action ->
                        when (action) {
                            // The account-matrix row always navigates; whether the page shows the
                            // matrix or the unavailable notice is settled in the AccountMatrix
                            // branch.
                            PersonalCenterListAction.AccountMatrix ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.AccountMatrix,
                                )
                            // LedgerManagement is the only row that also gets
                            // ledgerSwitcherVisibleState and selectedTabState, so
                            // openLedgerManagement can show the ledger switcher on another tab
                            // instead of pushing a Mine sub-screen.
                            PersonalCenterListAction.LedgerManagement ->
                                openLedgerManagement(
                                    ledgerSwitcherVisibleState,
                                    selectedTabState,
                                    mineSubScreenState,
                                    mineSubScreenHistoryState,
                                    accountSession,
                                    viewModel,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                )
                            // The DataExport row opens DataManagement, the hub with template,
                            // import, export and trash entries, not the DataExport page itself.
                            PersonalCenterListAction.DataExport ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.DataManagement,
                                )
                            // Settings, Security, Help, Feedback, About and Update each map
                            // one-to-one to the sub-screen of the same name through
                            // openMineSubScreen.
                            PersonalCenterListAction.Settings ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.Settings,
                                )
                            PersonalCenterListAction.Security ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.Security,
                                )
                            PersonalCenterListAction.Help ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.Help,
                                )
                            PersonalCenterListAction.Feedback ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.Feedback,
                                )
                            PersonalCenterListAction.About ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.About,
                                )
                            // The Update row only navigates; checking for a new version is left to
                            // the Update page's own button.
                            PersonalCenterListAction.Update ->
                                openMineSubScreen(
                                    accountSession,
                                    viewModel,
                                    mineSubScreenState,
                                    membershipCenterState,
                                    accountFeedbackCoordinator,
                                    accountFeedbackBoundary,
                                    mineSubScreenHistoryState,
                                    MineSubScreen.Update,
                                )
                        }
                    }
                }
                composer.endReplaceGroup()
                // PersonalCenterScreen receives the five cached callbacks, so a recomposition that
                // changes none of their keys passes it the same lambda instances as before.
                PersonalCenterScreen(
                    presentation,
                    padding,
                    onAccountClick,
                    onCheckInClick,
                    onMembershipClick,
                    onQuickAction,
                    onListAction,
                )
                // Closes the Dashboard group opened at the top of the branch; each inner callback
                // group was already closed right after its cache call.
                composer.endReplaceGroup()
            }
            // Ledger list page: switch, delete, open settings and create new ledgers.
            MineSubScreen.LedgerManagement -> {
                composer.startReplaceGroup(1137592414)
                // The whole ledger session is handed to the screen, which lists the ledgers from
                // it.
                val ledgerSession = selfMediaUiState.value.ledgerSession
                // Uses the raw list size, so projects that carry a deletion mark in the business
                // data are counted too.
                val projectCount = selfMediaUiState.value.business.projects.size
                composer.startReplaceGroup(1137597936)
                // Back depends only on authFlowStateHolder's identity. The four State objects it
                // passes are this instance's fields, and they are the same inputs every back
                // handler in this file gives returnFromMineSubScreen.
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137599925)
                // A bound method reference cached per viewModel instance, so the screen gets a
                // callback whose identity changes only when the view model does.
                val onSwitchLedger = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::selectCurrentLedger
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137602194)
                // Same view-model method as the LedgerSettings delete, but passed as a bare
                // reference, so no back navigation follows it here.
                val onDeleteLedger = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::deleteCurrentLedgerPermanently
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137604458)
                val openSettingsChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Opens LedgerSettings for the current ledger; that branch draws nothing if no
                // ledger is current by then.
                val onOpenLedgerSettings = composer.cache<() -> Unit>(openSettingsChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.LedgerSettings,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137607241)
                // Lists selfMediaUiState because requestNewLedger is handed the State object
                // itself and reads the ledger data from it when called.
                val createLedgerChanged = composer.changed(selfMediaUiState) or
                    composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                val onOpenCreateLedger = composer.cache<() -> Unit>(createLedgerChanged) {
                    {
                        // requestNewLedger receives both the creation-sheet flag and the full set
                        // of sub-screen navigation inputs, so whether a sheet appears or a page
                        // opens is settled there.
                        requestNewLedger(
                            selfMediaUiState,
                            ledgerCreationVisibleState,
                            selectedTabState,
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                LedgerManagementScreen(
                    ledgerSession,
                    projectCount,
                    onBack,
                    onSwitchLedger,
                    onDeleteLedger,
                    onOpenLedgerSettings,
                    onOpenCreateLedger,
                )
                composer.endReplaceGroup()
            }
            // Settings for the current ledger, with counts of its contents and the rename and
            // delete actions.
            MineSubScreen.LedgerSettings -> {
                composer.startReplaceGroup(906256543)
                val currentLedger = selfMediaUiState.value.ledgerSession.currentLedger
                // With no current ledger this branch draws nothing and installs no callbacks; the
                // group is still opened and closed, and the frame stays blank until the screen
                // state changes.
                if (currentLedger != null) {
                    // Passed through to the screen together with the counts, so editing can be
                    // limited when the ledger is read-only.
                    val writeAccess = selfMediaUiState.value.ledgerSession.writeAccess
                    val projectCount = selfMediaUiState.value.business.projects.size
                    // Receipt and category totals use the raw list sizes, so deleted entries are
                    // included in them.
                    val receiptCount = selfMediaUiState.value.business.receipts.size
                    val categoryCount = selfMediaUiState.value.business.categories.size
                    // Level counts skip deleted categories, unlike categoryCount. With categories
                    // [level 1 live, level 1 deleted, level 2 live], categoryCount is 3,
                    // levelOneCount is 1 and levelTwoCount is 1.
                    val levelOneCount = selfMediaUiState.value.business.categories.count { category ->
                        category.level == 1 && category.deletedAt == null
                    }
                    val levelTwoCount = selfMediaUiState.value.business.categories.count { category ->
                        category.level == 2 && category.deletedAt == null
                    }
                    composer.startReplaceGroup(-1926094929)
                    // Back from ledger settings returns through the shared helper, like every page
                    // in this file.
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1926092401)
                    val openCategoryChanged = composer.changed(membershipCenterState) or
                        composer.changedInstance(accountFeedbackCoordinator) or
                        composer.changed(accountFeedbackBoundary) or
                        composer.changedInstance(accountSession) or
                        composer.changedInstance(viewModel)
                    // Takes the level the user chose and stores it in categoryInitialLevelState,
                    // the state the CategoryManagement branch reads as its initialLevel, then
                    // opens that page.
                    val onOpenCategoryManagement = composer.cache<(Int) -> Unit>(openCategoryChanged) {
                        { level ->
                            categoryInitialLevelState.value = level
                            openMineSubScreen(
                                accountSession,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.CategoryManagement,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1926085324)
                    // Rename goes straight to the view model with the new name the screen
                    // supplies.
                    val onRenameLedger = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::renameCurrentLedger
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1926082896)
                    val deleteChanged = composer.changedInstance(viewModel) or
                        composer.changedInstance(authFlowStateHolder)
                    // Deletes using the name the user typed, then leaves the settings page, which
                    // refers to the ledger just removed. The typed name is passed through here
                    // without any check.
                    val onDeletePermanently = composer.cache<(String) -> Unit>(deleteChanged) {
                        { typedName ->
                            viewModel.deleteCurrentLedgerPermanently(typedName)
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    // Receives the non-null ledger from the check above, so the screen never sees
                    // a missing ledger.
                    LedgerSettingsScreen(
                        currentLedger,
                        writeAccess,
                        projectCount,
                        receiptCount,
                        categoryCount,
                        levelOneCount,
                        levelTwoCount,
                        onBack,
                        onOpenCategoryManagement,
                        onRenameLedger,
                        onDeletePermanently,
                    )
                }
                composer.endReplaceGroup()
            }
            // Category editor for the current ledger; like LedgerSettings it draws nothing when no
            // ledger is current.
            MineSubScreen.CategoryManagement -> {
                composer.startReplaceGroup(907736266)
                val currentLedger = selfMediaUiState.value.ledgerSession.currentLedger
                if (currentLedger != null) {
                    // Labels follow the current ledger's template, so the wording on this page
                    // depends on which template the ledger uses.
                    val labels = TemplatePresentation.forTemplate(LedgerTemplate.fromStorage(currentLedger.template))
                    val categories = selfMediaUiState.value.business.categories
                    // Read from the state LedgerSettings writes before opening this page. Entering
                    // from anywhere else keeps whatever level was last stored there.
                    val initialLevel = categoryInitialLevelState.value
                    // Write access is passed through so the screen can disable editing on a
                    // read-only ledger.
                    val writeAccess = selfMediaUiState.value.ledgerSession.writeAccess
                    composer.startReplaceGroup(-1926056977)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1926054931)
                    // The four edit callbacks are separate cached references to the same view
                    // model, each rebuilt only when the view model instance changes.
                    val onCreate = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::saveCategory
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1926052686)
                    val onRename = composer.cache(composer.changedInstance(viewModel)) {
                        // The callback passed as onRename is viewModel::setCategoryActive.
                        viewModel::setCategoryActive
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1926050446)
                    val onMove = composer.cache(composer.changedInstance(viewModel)) {
                        // Moves are handed to reorderCategories with whatever order the screen
                        // produces.
                        viewModel::reorderCategories
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1926048213)
                    val onDelete = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::deleteCategory
                    }
                    composer.endReplaceGroup()
                    // Gets the full category list, including deleted ones, unlike the filtered
                    // counts on the settings page.
                    CategoryManagementScreen(
                        labels,
                        categories,
                        initialLevel,
                        writeAccess,
                        onBack,
                        onCreate,
                        onRename,
                        onMove,
                        onDelete,
                    )
                }
                composer.endReplaceGroup()
            }
            // Recycle bin holding the soft-deleted deals.
            MineSubScreen.Trash -> {
                composer.startReplaceGroup(1137686223)
                val trashDeals = selfMediaUiState.value.trashDeals
                // The retention period comes from the membership entitlement, not the ledger data,
                // so it updates whenever the membership center reloads.
                val retentionDays = membershipCenterState.value.entitlement.trashRetentionDays
                composer.startReplaceGroup(1137693360)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137695380)
                // Restore and permanent delete each act on the one deal the screen passes in.
                val onRestore = composer.cache<(Deal) -> Unit>(composer.changedInstance(viewModel)) {
                    { deal -> viewModel.restoreDeal(deal) }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137697790)
                val onDeletePermanently = composer.cache<(Deal) -> Unit>(composer.changedInstance(viewModel)) {
                    { deal -> viewModel.permanentlyDeleteDeal(deal) }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137700337)
                // Empties the bin in one call rather than deleting the deals one by one here.
                val onEmptyTrash = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                    { viewModel.emptyTrash() }
                }
                composer.endReplaceGroup()
                RecycleBinScreen(
                    trashDeals,
                    retentionDays,
                    padding,
                    onBack,
                    onRestore,
                    onDeletePermanently,
                    onEmptyTrash,
                )
                composer.endReplaceGroup()
            }
            // Account center: sign-in state, cloud sync and logout.
            MineSubScreen.Account -> {
                composer.startReplaceGroup(1137703924)
                composer.startReplaceGroup(1137706448)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                val authAvailable = authRepository != null
                // Sync status shown by the account center, taken from the main UI state.
                val syncState = selfMediaUiState.value.accountSync
                composer.startReplaceGroup(1137716505)
                // prepareAccountSync is wrapped in a lambda here, while requestCloudSync below is
                // passed as a method reference; both are cached per view model.
                val onPrepareSync = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                    { viewModel.prepareAccountSync() }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137718758)
                // Same key list as the three other logout handlers in this file; every state and
                // coordinator that logoutAccount captures is listed.
                val logoutChanged = composer.changed(logoutCleanupBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changed(pendingOpportunityTabAfterLoginState) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changed(postLoginSyncUserIdState) or
                    composer.changed(pendingCloudRestoreUserIdState) or
                    composer.changedInstance(viewModel) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(authRepository) or
                    composer.changedInstance(accountSessionStore) or
                    composer.changed(launchAuthMessageState)
                val onLogout = composer.cache<() -> Unit>(logoutChanged) {
                    {
                        // Signs out directly. logoutAccount gets the cleanup-busy flag, the
                        // cleanup-failed flag, both pending-destination states and the post-login
                        // sync and cloud-restore markers, so a logout from here works on the same
                        // state as the rest of the login flow.
                        logoutAccount(
                            logoutCleanupBusy,
                            opportunityApplicationDetailCoordinator,
                            accountLoginCompletionCoordinator,
                            oneClickLoginCoordinator,
                            authFlowStateHolder,
                            viewModel,
                            opportunityRepository,
                            explicitAccountClearInProgressState,
                            pendingAuthenticatedMineDestinationState,
                            pendingAuthenticatedMineDestinationOwnerUserIdState,
                            pendingOpportunityTabAfterLoginState,
                            forceLoginAfterLogoutState,
                            logoutCleanupFailedState,
                            postLoginSyncUserIdState,
                            pendingCloudRestoreUserIdState,
                            authRepository,
                            accountSessionStore,
                            launchAuthMessageState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1137720921)
                val onSyncNow = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::requestCloudSync
                }
                composer.endReplaceGroup()
                // Only this Account branch passes RequestClearRemoteDealsAction. The signed-out
                // fallbacks in AccountSettings, ChangePassword and RebindPhone call
                // AccountCenterScreen without it.
                AccountCenterScreen(
                    padding,
                    onBack,
                    authFlowStateHolder,
                    accountSession,
                    authAvailable,
                    syncState,
                    onPrepareSync,
                    onLogout,
                    onSyncNow,
                    RequestClearRemoteDealsAction(viewModel),
                )
                composer.endReplaceGroup()
            }
            // Profile settings for a signed-in user; without a session it falls back to the
            // account center.
            MineSubScreen.AccountSettings -> {
                composer.startReplaceGroup(909817203)
                // Copied into a local so the null check smart-casts it, letting the lambdas below
                // capture a non-null session.
                val session = accountSession
                if (session != null) {
                    composer.startReplaceGroup(423442047)
                    val displayName = selfMediaUiState.value.accountDisplayName
                    val avatarUri = selfMediaUiState.value.accountAvatarUri
                    // saving is true if either a settings request or logout cleanup is running.
                    // For example, accountSettingsBusy false with logoutCleanupBusy true still
                    // gives true, so the page shows busy during logout cleanup as well.
                    val saving = accountSettingsBusy || logoutCleanupBusy
                    // The message is read live from its state on each composition, so a result
                    // written by a helper after a save shows up here.
                    val message = accountSettingsMessageState.value
                    composer.startReplaceGroup(-1925989361)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925986686)
                    // Opens the system photo picker limited to images. The picked Uri goes to
                    // avatarLauncher's own result callback, not to this lambda.
                    val onPickAvatar = composer.cache<() -> Unit>(composer.changedInstance(avatarLauncher)) {
                        {
                            avatarLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925974762)
                    val onUpdateName = composer.cache(composer.changedInstance(viewModel)) {
                        // Name edits go straight to the view model as a method reference.
                        viewModel::setAccountDisplayName
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925971924)
                    val rebindChanged = composer.changed(accountSettingsMessageState) or
                        composer.changed(membershipCenterState) or
                        composer.changedInstance(accountFeedbackCoordinator) or
                        composer.changed(accountFeedbackBoundary) or
                        composer.changedInstance(session) or
                        composer.changedInstance(viewModel)
                    // Opening phone rebinding clears two things first, described on the next
                    // lines.
                    val onOpenPhoneRebind = composer.cache<() -> Unit>(rebindChanged) {
                        {
                            // Clears both the settings message and any earlier rebind challenge,
                            // so RebindPhone opens with challenge null and no leftover result.
                            accountSettingsMessageState.value = null
                            phoneRebindChallengeState.value = null
                            openMineSubScreen(
                                session,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.RebindPhone,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925962417)
                    val passwordChanged = composer.changed(accountSettingsMessageState) or
                        composer.changed(membershipCenterState) or
                        composer.changedInstance(accountFeedbackCoordinator) or
                        composer.changed(accountFeedbackBoundary) or
                        composer.changedInstance(session) or
                        composer.changedInstance(viewModel)
                    val onOpenPasswordChange = composer.cache<() -> Unit>(passwordChanged) {
                        {
                            // Only the message is cleared here; there is no challenge state tied
                            // to password changes.
                            accountSettingsMessageState.value = null
                            openMineSubScreen(
                                session,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.ChangePassword,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925955195)
                    val dataExportChanged = composer.changed(membershipCenterState) or
                        composer.changedInstance(accountFeedbackCoordinator) or
                        composer.changed(accountFeedbackBoundary) or
                        composer.changedInstance(session) or
                        composer.changedInstance(viewModel)
                    // Opens DataExport directly, unlike the dashboard's data row, which goes to
                    // the DataManagement hub.
                    val onOpenDataExport = composer.cache<() -> Unit>(dataExportChanged) {
                        {
                            openMineSubScreen(
                                session,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.DataExport,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925952015)
                    // cache(false) builds the lambda once and never rebuilds it. It only sets
                    // accountConfirmationState to DeleteAccount, so deletion starts as a pending
                    // confirmation and nothing is deleted at this point.
                    val onDeleteAccount = composer.cache<() -> Unit>(false) {
                        { accountConfirmationState.value = AccountConfirmation.DeleteAccount }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925948694)
                    // Also built once. Logout from this page only raises the Logout confirmation,
                    // whereas the account center's logout calls logoutAccount directly.
                    val onLogout = composer.cache<() -> Unit>(false) {
                        { accountConfirmationState.value = AccountConfirmation.Logout }
                    }
                    composer.endReplaceGroup()
                    // Gets padding last in the data group and the callbacks in a fixed order; the
                    // screen composable binds them by position.
                    AccountSettingsScreen(
                        session,
                        displayName,
                        avatarUri,
                        padding,
                        saving,
                        message,
                        onBack,
                        onPickAvatar,
                        onUpdateName,
                        onOpenPhoneRebind,
                        onOpenPasswordChange,
                        onOpenDataExport,
                        onDeleteAccount,
                        onLogout,
                    )
                    composer.endReplaceGroup()
                } else {
                    // Fallback without a session. It shows the account center built the same way
                    // as the Account branch, but without the remote-clear action, and uses
                    // separate group keys so it never shares slots with the signed-in layout.
                    composer.startReplaceGroup(425267079)
                    composer.startReplaceGroup(-1925940497)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    // authRepository is a constructor value, so this flag is the same on every
                    // composition of this instance.
                    val authAvailable = authRepository != null
                    val syncState = selfMediaUiState.value.accountSync
                    composer.startReplaceGroup(-1925929160)
                    val onPrepareSync = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                        { viewModel.prepareAccountSync() }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925926651)
                    val logoutChanged = composer.changed(logoutCleanupBusy) or
                        composer.changed(explicitAccountClearInProgressState) or
                        composer.changedInstance(opportunityApplicationDetailCoordinator) or
                        composer.changed(pendingOpportunityTabAfterLoginState) or
                        composer.changedInstance(accountLoginCompletionCoordinator) or
                        composer.changedInstance(oneClickLoginCoordinator) or
                        composer.changed(forceLoginAfterLogoutState) or
                        composer.changedInstance(authFlowStateHolder) or
                        composer.changed(postLoginSyncUserIdState) or
                        composer.changed(pendingCloudRestoreUserIdState) or
                        composer.changedInstance(viewModel) or
                        composer.changedInstance(opportunityRepository) or
                        composer.changedInstance(authRepository) or
                        composer.changedInstance(accountSessionStore) or
                        composer.changed(launchAuthMessageState)
                    val onLogout = composer.cache<() -> Unit>(logoutChanged) {
                        {
                            logoutAccount(
                                logoutCleanupBusy,
                                opportunityApplicationDetailCoordinator,
                                accountLoginCompletionCoordinator,
                                oneClickLoginCoordinator,
                                authFlowStateHolder,
                                viewModel,
                                opportunityRepository,
                                explicitAccountClearInProgressState,
                                pendingAuthenticatedMineDestinationState,
                                pendingAuthenticatedMineDestinationOwnerUserIdState,
                                pendingOpportunityTabAfterLoginState,
                                forceLoginAfterLogoutState,
                                logoutCleanupFailedState,
                                postLoginSyncUserIdState,
                                pendingCloudRestoreUserIdState,
                                authRepository,
                                accountSessionStore,
                                launchAuthMessageState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1925924232)
                    val onSyncNow = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::requestCloudSync
                    }
                    composer.endReplaceGroup()
                    // Receives the null session, so the account center draws its signed-out state.
                    AccountCenterScreen(
                        padding,
                        onBack,
                        authFlowStateHolder,
                        session,
                        authAvailable,
                        syncState,
                        onPrepareSync,
                        onLogout,
                        onSyncNow,
                    )
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            // Crop step after an avatar image has been picked.
            MineSubScreen.AvatarCrop -> {
                composer.startReplaceGroup(912511134)
                val cropUri = pendingAvatarCropUriState.value
                // The cropper is shown only when a session exists and a picked image is waiting.
                // If either is missing, the else branch leaves the page automatically.
                if (accountSession != null && cropUri != null) {
                    composer.startReplaceGroup(912625555)
                    composer.startReplaceGroup(1137823992)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            // The pending image is cleared before going back, so a later visit to
                            // this screen does not reopen the cropper for the old picture.
                            pendingAvatarCropUriState.value = null
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137830566)
                    // The crop result is uploaded through UploadAvatarAction, a suspend function
                    // returning Result<Unit>, so AvatarCropScreen receives the outcome of the
                    // upload as a value rather than an exception.
                    val onCropped = composer.cache<suspend (ImportedAvatar) -> Result<Unit>>(composer.changedInstance(viewModel)) {
                        UploadAvatarAction(viewModel)
                    }
                    composer.endReplaceGroup()
                    // cropUri is non-null here thanks to the check above.
                    AvatarCropScreen(cropUri, padding, onBack, onCropped)
                    composer.endReplaceGroup()
                } else {
                    // Nothing to crop (or signed out): leave the screen once composed.
                    composer.startReplaceGroup(913223514)
                    // Used only as an effect key, so signing in as another user restarts the leave
                    // effect.
                    val userId = accountSession?.userId
                    composer.startReplaceGroup(1137839692)
                    // The leave effect is cached per authFlowStateHolder. It clears the pending
                    // Uri and goes back, the same steps as the cropper's own back button.
                    val leaveEffect =
                        composer.cache<suspend CoroutineScope.() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                            {
                                pendingAvatarCropUriState.value = null
                                returnFromMineSubScreen(
                                    authFlowStateHolder,
                                    mineSubScreenState,
                                    pendingAvatarCropUriState,
                                    phoneRebindChallengeState,
                                    mineSubScreenHistoryState,
                                )
                            }
                        }
                    composer.endReplaceGroup()
                    // Runs leaveEffect once when this fallback enters composition, and again if
                    // userId, cropUri or the lambda changes. Because the effect navigates away,
                    // the branch leaves composition shortly after.
                    LaunchedEffect(userId, cropUri, leaveEffect)
                    // A plain app-coloured background fills the frame until the leave effect has
                    // moved to the previous screen.
                    Box(
                        Modifier.fillMaxSize().background(SmjAppColors.backgroundApp),
                    )
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            // Password change for a signed-in user; without a session it falls back to the account
            // center.
            MineSubScreen.ChangePassword -> {
                composer.startReplaceGroup(1137856410)
                val session = accountSession
                if (session != null) {
                    composer.startReplaceGroup(913815583)
                    // Unlike AccountSettings, only accountSettingsBusy counts here; logout cleanup
                    // does not mark this page as saving.
                    val saving = accountSettingsBusy
                    val message = accountSettingsMessageState.value
                    composer.startReplaceGroup(1137864496)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137866606)
                    val submitChanged = composer.changed(accountSettingsBusy) or
                        composer.changedInstance(session) or
                        composer.changedInstance(authApi) or
                        composer.changed(accountSettingsMessageState) or
                        composer.changedInstance(authFlowStateHolder)
                    // Receives the current and new password as typed. changeAccountPassword also
                    // gets the auth API, the message state and the same back-navigation states
                    // returnFromMineSubScreen takes.
                    val onSubmit = composer.cache<(String, String) -> Unit>(submitChanged) {
                        { currentPassword, newPassword ->
                            changeAccountPassword(
                                accountSettingsBusy,
                                session,
                                authApi,
                                authFlowStateHolder,
                                accountSettingsMessageState,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                                currentPassword,
                                newPassword,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    ChangeAccountPasswordScreen(padding, saving, message, onBack, onSubmit)
                    composer.endReplaceGroup()
                } else {
                    // Signed-out fallback with its own group keys; it is built the same way as the
                    // AccountSettings fallback.
                    composer.startReplaceGroup(914223574)
                    composer.startReplaceGroup(1137873264)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    val authAvailable = authRepository != null
                    val syncState = selfMediaUiState.value.accountSync
                    composer.startReplaceGroup(1137883961)
                    val onPrepareSync = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                        { viewModel.prepareAccountSync() }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137886342)
                    val logoutChanged = composer.changed(logoutCleanupBusy) or
                        composer.changed(explicitAccountClearInProgressState) or
                        composer.changedInstance(opportunityApplicationDetailCoordinator) or
                        composer.changed(pendingOpportunityTabAfterLoginState) or
                        composer.changedInstance(accountLoginCompletionCoordinator) or
                        composer.changedInstance(oneClickLoginCoordinator) or
                        composer.changed(forceLoginAfterLogoutState) or
                        composer.changedInstance(authFlowStateHolder) or
                        composer.changed(postLoginSyncUserIdState) or
                        composer.changed(pendingCloudRestoreUserIdState) or
                        composer.changedInstance(viewModel) or
                        composer.changedInstance(opportunityRepository) or
                        composer.changedInstance(authRepository) or
                        composer.changedInstance(accountSessionStore) or
                        composer.changed(launchAuthMessageState)
                    val onLogout = composer.cache<() -> Unit>(logoutChanged) {
                        {
                            logoutAccount(
                                logoutCleanupBusy,
                                opportunityApplicationDetailCoordinator,
                                accountLoginCompletionCoordinator,
                                oneClickLoginCoordinator,
                                authFlowStateHolder,
                                viewModel,
                                opportunityRepository,
                                explicitAccountClearInProgressState,
                                pendingAuthenticatedMineDestinationState,
                                pendingAuthenticatedMineDestinationOwnerUserIdState,
                                pendingOpportunityTabAfterLoginState,
                                forceLoginAfterLogoutState,
                                logoutCleanupFailedState,
                                postLoginSyncUserIdState,
                                pendingCloudRestoreUserIdState,
                                authRepository,
                                accountSessionStore,
                                launchAuthMessageState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137888633)
                    val onSyncNow = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::requestCloudSync
                    }
                    composer.endReplaceGroup()
                    AccountCenterScreen(
                        padding,
                        onBack,
                        authFlowStateHolder,
                        session,
                        authAvailable,
                        syncState,
                        onPrepareSync,
                        onLogout,
                        onSyncNow,
                    )
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            // Phone rebinding for a signed-in user, in two steps: send a code, then confirm it.
            MineSubScreen.RebindPhone -> {
                composer.startReplaceGroup(1137894387)
                val session = accountSession
                if (session != null) {
                    composer.startReplaceGroup(914992870)
                    // Null when opened from AccountSettings, which clears it first.
                    // requestPhoneRebindCode receives this state, so a challenge created by
                    // sending a code is stored there and read back here.
                    val challenge = phoneRebindChallengeState.value
                    val saving = accountSettingsBusy
                    val message = accountSettingsMessageState.value
                    composer.startReplaceGroup(1137907504)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137910000)
                    // Resets the flow by clearing both the challenge and the message, so the
                    // screen returns to its state before a code was sent.
                    val onResetMessage = composer.cache<() -> Unit>(composer.changed(accountSettingsMessageState)) {
                        {
                            phoneRebindChallengeState.value = null
                            accountSettingsMessageState.value = null
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137916239)
                    val sendCodeChanged = composer.changed(accountSettingsBusy) or
                        composer.changedInstance(authRepository) or
                        composer.changedInstance(session) or
                        composer.changed(accountSettingsMessageState) or
                        composer.changedInstance(authFlowStateHolder)
                    // Takes the new number and a challenge token from the screen; the token is
                    // passed through unchanged to requestPhoneRebindCode.
                    val onSendCode = composer.cache<(String, String) -> Unit>(sendCodeChanged) {
                        { newPhone, challengeToken ->
                            requestPhoneRebindCode(
                                accountSettingsBusy,
                                authRepository,
                                session,
                                authFlowStateHolder,
                                accountSettingsMessageState,
                                phoneRebindChallengeState,
                                newPhone,
                                challengeToken,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137918347)
                    val confirmChanged = composer.changed(accountSettingsBusy) or
                        composer.changedInstance(authRepository) or
                        composer.changedInstance(session) or
                        composer.changed(accountSettingsMessageState) or
                        composer.changedInstance(authFlowStateHolder)
                    // Confirms with the challenge id, new number and the code. The helper also
                    // gets the back-navigation states, so it can leave the page after confirming.
                    val onConfirmCode = composer.cache<(String, String, String) -> Unit>(confirmChanged) {
                        { challengeId, newPhone, code ->
                            confirmPhoneRebind(
                                accountSettingsBusy,
                                authRepository,
                                session,
                                authFlowStateHolder,
                                accountSettingsMessageState,
                                phoneRebindChallengeState,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                mineSubScreenHistoryState,
                                challengeId,
                                newPhone,
                                code,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    RebindPhoneScreen(
                        session,
                        challenge,
                        padding,
                        saving,
                        message,
                        authFlowStateHolder,
                        onBack,
                        onResetMessage,
                        onSendCode,
                        onConfirmCode,
                    )
                    composer.endReplaceGroup()
                } else {
                    // Signed-out fallback, the same account-center layout as the other
                    // session-less pages.
                    composer.startReplaceGroup(915824662)
                    composer.startReplaceGroup(1137924912)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    val authAvailable = authRepository != null
                    val syncState = selfMediaUiState.value.accountSync
                    composer.startReplaceGroup(1137935609)
                    val onPrepareSync = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                        { viewModel.prepareAccountSync() }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137937990)
                    val logoutChanged = composer.changed(logoutCleanupBusy) or
                        composer.changed(explicitAccountClearInProgressState) or
                        composer.changedInstance(opportunityApplicationDetailCoordinator) or
                        composer.changed(pendingOpportunityTabAfterLoginState) or
                        composer.changedInstance(accountLoginCompletionCoordinator) or
                        composer.changedInstance(oneClickLoginCoordinator) or
                        composer.changed(forceLoginAfterLogoutState) or
                        composer.changedInstance(authFlowStateHolder) or
                        composer.changed(postLoginSyncUserIdState) or
                        composer.changed(pendingCloudRestoreUserIdState) or
                        composer.changedInstance(viewModel) or
                        composer.changedInstance(opportunityRepository) or
                        composer.changedInstance(authRepository) or
                        composer.changedInstance(accountSessionStore) or
                        composer.changed(launchAuthMessageState)
                    val onLogout = composer.cache<() -> Unit>(logoutChanged) {
                        {
                            logoutAccount(
                                logoutCleanupBusy,
                                opportunityApplicationDetailCoordinator,
                                accountLoginCompletionCoordinator,
                                oneClickLoginCoordinator,
                                authFlowStateHolder,
                                viewModel,
                                opportunityRepository,
                                explicitAccountClearInProgressState,
                                pendingAuthenticatedMineDestinationState,
                                pendingAuthenticatedMineDestinationOwnerUserIdState,
                                pendingOpportunityTabAfterLoginState,
                                forceLoginAfterLogoutState,
                                logoutCleanupFailedState,
                                postLoginSyncUserIdState,
                                pendingCloudRestoreUserIdState,
                                authRepository,
                                accountSessionStore,
                                launchAuthMessageState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137940281)
                    val onSyncNow = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::requestCloudSync
                    }
                    composer.endReplaceGroup()
                    AccountCenterScreen(
                        padding,
                        onBack,
                        authFlowStateHolder,
                        session,
                        authAvailable,
                        syncState,
                        onPrepareSync,
                        onLogout,
                        onSyncNow,
                    )
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            // Account deletion form, shown only while a deletion challenge is open.
            MineSubScreen.AccountDeletion -> {
                composer.startReplaceGroup(916581279)
                // The challenge comes from authFlowStateHolder's deletion state, not from this
                // class's own fields.
                val challenge = authFlowStateHolder.accountDeletionState.value.challenge
                // The form is shown only while a challenge exists and no completion has been
                // recorded. Once accountDeletionCompletionState holds a value, or the challenge is
                // gone, the frame shows just the background.
                if (challenge != null && accountDeletionCompletionState.value == null) {
                    composer.startReplaceGroup(916747935)
                    // Sending a code and confirming have separate busy flags, so the screen can
                    // show progress for each step on its own.
                    val sending = accountDeletionRequestBusy
                    val submitting = accountDeletionConfirmBusy
                    val message = accountSettingsMessageState.value
                    composer.startReplaceGroup(1137966000)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137968243)
                    val sendCodeChanged = composer.changed(accountSettingsBusy) or
                        composer.changedInstance(accountSession) or
                        composer.changedInstance(authRepository) or
                        composer.changed(accountSettingsMessageState) or
                        composer.changedInstance(authFlowStateHolder) or
                        composer.changed(membershipCenterState) or
                        composer.changedInstance(accountFeedbackCoordinator) or
                        composer.changed(accountFeedbackBoundary) or
                        composer.changedInstance(viewModel)
                    // Sends the deletion code. requestAccountDeletionCode also gets
                    // accountConfirmationState and the forward-navigation inputs, so the helper
                    // can change confirmation or page state around the request.
                    val onSendCode = composer.cache<() -> Unit>(sendCodeChanged) {
                        {
                            requestAccountDeletionCode(
                                accountSettingsBusy,
                                accountSession,
                                authRepository,
                                authFlowStateHolder,
                                accountConfirmationState,
                                accountSettingsMessageState,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1137970614)
                    val confirmChanged = composer.changed(accountSettingsBusy) or
                        composer.changedInstance(authRepository) or
                        composer.changedInstance(accountSession) or
                        composer.changed(accountSettingsMessageState) or
                        composer.changedInstance(authFlowStateHolder) or
                        composer.changedInstance(accountLoginCompletionCoordinator) or
                        composer.changedInstance(oneClickLoginCoordinator) or
                        composer.changed(postLoginSyncUserIdState) or
                        composer.changed(pendingCloudRestoreUserIdState) or
                        composer.changed(explicitAccountClearInProgressState) or
                        composer.changedInstance(opportunityApplicationDetailCoordinator) or
                        composer.changed(pendingOpportunityTabAfterLoginState) or
                        composer.changed(forceLoginAfterLogoutState) or
                        composer.changedInstance(viewModel) or
                        composer.changedInstance(opportunityRepository)
                    // Confirms deletion with the challenge id and code. The helper gets the same
                    // login, sync, restore and force-login states that logout uses, plus
                    // activeOneClickAttemptState, so the signed-in state of the deleted account is
                    // handled in one call.
                    val onConfirmDeletion = composer.cache<(String, String) -> Unit>(confirmChanged) {
                        { challengeId, code ->
                            confirmCurrentAccountDeletion(
                                accountSettingsBusy,
                                authRepository,
                                accountSession,
                                authFlowStateHolder,
                                accountSettingsMessageState,
                                accountLoginCompletionCoordinator,
                                oneClickLoginCoordinator,
                                opportunityApplicationDetailCoordinator,
                                viewModel,
                                opportunityRepository,
                                activeOneClickAttemptState,
                                postLoginSyncUserIdState,
                                pendingCloudRestoreUserIdState,
                                explicitAccountClearInProgressState,
                                pendingOpportunityTabAfterLoginState,
                                forceLoginAfterLogoutState,
                                challengeId,
                                code,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    AccountDeletionScreen(
                        challenge,
                        padding,
                        sending,
                        submitting,
                        message,
                        authFlowStateHolder,
                        onBack,
                        onSendCode,
                        onConfirmDeletion,
                    )
                    composer.endReplaceGroup()
                } else {
                    // No open challenge, or a completion already recorded: only the app background
                    // is drawn, with no automatic navigation, unlike the AvatarCrop fallback.
                    composer.startReplaceGroup(917450302)
                    Box(
                        Modifier.fillMaxSize().background(SmjAppColors.backgroundApp),
                    )
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            // Creator account matrix, available only for ledgers whose template enables it.
            MineSubScreen.AccountMatrix -> {
                composer.startReplaceGroup(1137985516)
                val showCreatorAccounts =
                    LedgerFeatureVisibility.forTemplate(
                        LedgerTemplate.fromStorage(
                            selfMediaUiState.value.ledgerSession.currentLedger?.template.orEmpty()
                        )
                    ).showCreatorAccounts
                // Same flag the dashboard uses to decide whether to show the entry. Reaching this
                // page by another route with the flag off shows the unavailable notice instead.
                if (showCreatorAccounts) {
                    composer.startReplaceGroup(918037132)
                    val state = selfMediaUiState.value
                    composer.startReplaceGroup(1137997936)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1138000436)
                    val onAddAccount = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::saveCreatorAccount
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1138003126)
                    val onRemoveAccount = composer.cache(composer.changedInstance(viewModel)) {
                        viewModel::deleteCreatorAccount
                    }
                    composer.endReplaceGroup()
                    // Receives the whole UI state, plus add and remove references cached per view
                    // model.
                    AccountMatrixScreen(state, padding, onBack, onAddAccount, onRemoveAccount)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(918451695)
                    composer.startReplaceGroup(1138013616)
                    val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                        {
                            returnFromMineSubScreen(
                                authFlowStateHolder,
                                mineSubScreenState,
                                pendingAvatarCropUriState,
                                phoneRebindChallengeState,
                                mineSubScreenHistoryState,
                            )
                        }
                    }
                    composer.endReplaceGroup()
                    // The title and message are fixed text literals passed straight to the shared
                    // unavailable screen, which offers only back.
                    LedgerFeatureUnavailableScreen(
                        padding,
                        "账号矩阵",
                        "账号矩阵仅在自媒体账本中显示。",
                        onBack,
                    )
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            // Platform message inbox.
            MineSubScreen.Messages -> {
                composer.startReplaceGroup(1138017778)
                val messagesState = platformMessagesState.value
                composer.startReplaceGroup(1138022521)
                // Refresh and mark-read are plain view-model references; marking one message read
                // is done by the view model.
                val onRefresh = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::refreshPlatformMessages
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138024857)
                val onMarkRead = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::markPlatformMessageRead
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138027056)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                PlatformMessagesScreen(padding, messagesState, onRefresh, onMarkRead, onBack)
                composer.endReplaceGroup()
            }
            // Points center with check-in, task claims and product redemption.
            MineSubScreen.Points -> {
                composer.startReplaceGroup(1138031513)
                // The full points state is passed, including its hasLoaded flag, which the
                // dashboard uses to choose its source.
                val pointsState = pointsCenterState.value
                composer.startReplaceGroup(1138034805)
                val onRefresh = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::refreshPointsCenter
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138037452)
                // The three points actions use identical keys because each lambda captures the
                // same session and login inputs.
                val checkInChanged = composer.changedInstance(accountSession) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(viewModel) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore)
                // accountSession != null is evaluated each time the click runs, from this
                // instance's session field, not from a local captured at build time.
                val onCheckIn = composer.cache<() -> Unit>(checkInChanged) {
                    {
                        // dispatchLoggedInPointsAction receives the logged-in flag, a lambda that
                        // starts login from local mode and a lambda that does the real check-in.
                        // Which of the two runs is decided inside it.
                        dispatchLoggedInPointsAction(
                            accountSession != null,
                            {
                                requestLaunchLoginFromLocalMode(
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
                                )
                            },
                            { viewModel.checkInForPoints() },
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138049655)
                val claimChanged = composer.changedInstance(accountSession) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(viewModel) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore)
                // Same pattern for claiming a task. The task code from the screen is captured by
                // the action lambda and only used if that lambda runs.
                val onClaimTask = composer.cache<(String) -> Unit>(claimChanged) {
                    { code ->
                        dispatchLoggedInPointsAction(
                            accountSession != null,
                            {
                                requestLaunchLoginFromLocalMode(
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
                                )
                            },
                            { viewModel.claimPointsTask(code) },
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138062341)
                val redeemChanged = composer.changedInstance(accountSession) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(viewModel) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore)
                // Same pattern for redeeming a product by id.
                val onRedeemProduct = composer.cache<(String) -> Unit>(redeemChanged) {
                    { productId ->
                        dispatchLoggedInPointsAction(
                            accountSession != null,
                            {
                                requestLaunchLoginFromLocalMode(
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
                                )
                            },
                            { viewModel.redeemPointsProduct(productId) },
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138075048)
                val openLedgerChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Opens the points history page, which reads the same pointsCenterState.
                val onOpenPointsLedger = composer.cache<() -> Unit>(openLedgerChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.PointsLedger,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138077712)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                PointsCenterScreen(
                    padding,
                    pointsState,
                    onRefresh,
                    onCheckIn,
                    onClaimTask,
                    onRedeemProduct,
                    onOpenPointsLedger,
                    onBack,
                )
                composer.endReplaceGroup()
            }
            // Points history list.
            MineSubScreen.PointsLedger -> {
                composer.startReplaceGroup(1138081085)
                val pointsState = pointsCenterState.value
                composer.startReplaceGroup(1138085653)
                // onLoadMore is bound to refreshPointsCenter, the same method the Points page uses
                // for refresh.
                val onLoadMore = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::refreshPointsCenter
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138087728)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                PointsLedgerScreen(padding, pointsState, onLoadMore, onBack)
                composer.endReplaceGroup()
            }
            // Membership center: plans, benefits, code redemption, subscription and payment
            // results.
            MineSubScreen.Membership -> {
                composer.startReplaceGroup(1138092221)
                // Read once per composition and passed whole; every membership value the screen
                // shows comes from this snapshot.
                val membershipState = membershipCenterState.value
                composer.startReplaceGroup(1138095760)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138097785)
                val onRefresh = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::refreshMembershipCenter
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138100281)
                // Purchase goes to createMembershipOrder with whatever plan argument the screen
                // supplies.
                val onPurchasePlan = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::createMembershipOrder
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138103086)
                val benefitsChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Opens the static benefits comparison page.
                val onOpenBenefits = composer.cache<() -> Unit>(benefitsChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.MembershipBenefits,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138106338)
                val pointsChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Opens the Points page from inside the membership center, pushed onto the same
                // history.
                val onOpenPoints = composer.cache<() -> Unit>(pointsChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.Points,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138109428)
                val redemptionChanged = composer.changedInstance(accountSession) or
                    composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(viewModel) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore)
                // Code redemption needs an account, so this goes through
                // requestAuthenticatedMineDestination. It receives the pending-destination state
                // pair together with the login inputs, with MembershipRedemption as the target.
                val onOpenRedemption = composer.cache<() -> Unit>(redemptionChanged) {
                    {
                        requestAuthenticatedMineDestination(
                            accountSession,
                            pendingAuthenticatedMineDestinationState,
                            pendingAuthenticatedMineDestinationOwnerUserIdState,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            logoutCleanupBusy,
                            launchAuthBusy,
                            opportunityApplicationDetailCoordinator,
                            accountLoginCompletionCoordinator,
                            oneClickLoginCoordinator,
                            authFlowStateHolder,
                            opportunityRepository,
                            explicitAccountClearInProgressState,
                            forceLoginAfterLogoutState,
                            accountSessionStore,
                            MineSubScreen.MembershipRedemption,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138116785)
                // onRestorePurchase uses refreshMembershipCenter, the same method as onRefresh
                // above.
                val onRestorePurchase = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::refreshMembershipCenter
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138118967)
                val onRedeemBenefit = composer.cache(composer.changedInstance(viewModel)) {
                    // Benefit redemption is bound to redeemProWithPoints.
                    viewModel::redeemProWithPoints
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138121463)
                val onUpdateAutoRenew = composer.cache(composer.changedInstance(viewModel)) {
                    // The callback passed as onUpdateAutoRenew is
                    // viewModel::selectMembershipProduct.
                    viewModel::selectMembershipProduct
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138124062)
                val onRefreshOrders = composer.cache(composer.changedInstance(viewModel)) {
                    // The callback passed as onRefreshOrders is
                    // viewModel::loadMoreMembershipRecords.
                    viewModel::loadMoreMembershipRecords
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138127076)
                val onCancelAutoRenew = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::cancelMembershipSubscription
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138130078)
                val onDismissMessage = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::clearMembershipMessage
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138132795)
                val onRetryPayment = composer.cache(composer.changedInstance(viewModel)) {
                    // Retry re-runs payment confirmation, and clearing the payment state resets
                    // the result; both are view-model references.
                    viewModel::retryMembershipPaymentConfirmation
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138135320)
                val onClearPaymentState = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::clearMembershipPaymentResult
                }
                composer.endReplaceGroup()
                // Sixteen arguments in a fixed order that the screen binds by position, so the
                // order must match MembershipCenterScreen's parameters.
                MembershipCenterScreen(
                    padding,
                    membershipState,
                    onBack,
                    onRefresh,
                    onPurchasePlan,
                    onOpenBenefits,
                    onOpenPoints,
                    onOpenRedemption,
                    onRestorePurchase,
                    onRedeemBenefit,
                    onUpdateAutoRenew,
                    onRefreshOrders,
                    onCancelAutoRenew,
                    onDismissMessage,
                    onRetryPayment,
                    onClearPaymentState,
                )
                composer.endReplaceGroup()
            }
            // Static benefits comparison; its only action is back.
            MineSubScreen.MembershipBenefits -> {
                composer.startReplaceGroup(1138139030)
                composer.startReplaceGroup(1138142480)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                MembershipBenefitsComparisonScreen(padding, onBack)
                composer.endReplaceGroup()
            }
            // Membership code entry and its result.
            MineSubScreen.MembershipRedemption -> {
                composer.startReplaceGroup(1138147842)
                val redemptionState = membershipCodeRedemptionState.value
                composer.startReplaceGroup(1138151344)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138153536)
                // Every edit of the code field goes to the view model, which holds the draft.
                val onCodeChanged = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::updateMembershipRedemptionCode
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138156344)
                val submitChanged = composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Submission goes through onMembershipRedemptionSubmit with the session and the
                // pending-destination pair, so the helper can use or clear those states when
                // submitting.
                val onSubmit = composer.cache<() -> Unit>(submitChanged) {
                    {
                        onMembershipRedemptionSubmit(
                            accountSession,
                            viewModel,
                            pendingAuthenticatedMineDestinationState,
                            pendingAuthenticatedMineDestinationOwnerUserIdState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138168739)
                val onDismissResult = composer.cache(composer.changedInstance(viewModel)) {
                    // The object passed as onDismissResult is
                    // TickMembershipRedemptionCountdownReference built on the view model, cached
                    // per view model instance.
                    TickMembershipRedemptionCountdownReference(viewModel)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138172273)
                // Leaving toward the membership page first drops the redemption draft and the
                // pending-destination pair, so a later login does not reopen redemption.
                val onBackToMembership = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                    {
                        viewModel.clearMembershipRedemptionDraft()
                        pendingAuthenticatedMineDestinationState.value = null
                        pendingAuthenticatedMineDestinationOwnerUserIdState.value = null
                        // Avoids a duplicate Membership entry in the history. With history
                        // [Dashboard, Membership] the last entry is dropped, leaving [Dashboard].
                        // With [Dashboard, Points] the history is reset to [Dashboard]. Either way
                        // Membership then becomes the current screen.
                        mineSubScreenHistoryState.value =
                            if (mineSubScreenHistoryState.value.lastOrNull() == MineSubScreen.Membership) {
                                mineSubScreenHistoryState.value.dropLast(1)
                            } else {
                                listOf(MineSubScreen.Dashboard)
                            }
                        mineSubScreenState.value = MineSubScreen.Membership
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138195467)
                // Leaving to the personal dashboard clears the same draft and pending states,
                // switches to the Mine tab and empties the history, so back from the dashboard
                // does not return into the membership flow.
                val onBackToMine = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                    {
                        viewModel.clearMembershipRedemptionDraft()
                        pendingAuthenticatedMineDestinationState.value = null
                        pendingAuthenticatedMineDestinationOwnerUserIdState.value = null
                        selectedTabState.value = AppTab.Mine
                        mineSubScreenHistoryState.value = emptyList()
                        mineSubScreenState.value = MineSubScreen.Dashboard
                    }
                }
                composer.endReplaceGroup()
                MembershipCodeRedemptionScreen(
                    padding,
                    redemptionState,
                    onBack,
                    onCodeChanged,
                    onSubmit,
                    onDismissResult,
                    onBackToMembership,
                    onBackToMine,
                )
                composer.endReplaceGroup()
            }
            // Badge overview drawn from the whole UI state.
            MineSubScreen.Badges -> {
                composer.startReplaceGroup(1138211311)
                val state = selfMediaUiState.value
                composer.startReplaceGroup(1138215536)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                CreativeBadgesScreen(state, padding, onBack)
                composer.endReplaceGroup()
            }
            // Settings list: account entries, reminders, privacy options and data management.
            MineSubScreen.Settings -> {
                composer.startReplaceGroup(1138219894)
                val settingsState = selfMediaUiState.value
                composer.startReplaceGroup(1138222864)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138225383)
                val accountSettingsChanged = composer.changedInstance(accountSession) or
                    composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(viewModel) or
                    composer.changed(accountSettingsMessageState)
                // Signed-out users are sent to the account center. Signed-in users get account
                // settings, with the old settings message cleared first, like the dashboard
                // account card.
                val onOpenAccountSettings = composer.cache<() -> Unit>(accountSettingsChanged) {
                    {
                        if (accountSession == null) {
                            openMineSubScreen(
                                accountSession,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.Account,
                            )
                        } else {
                            accountSettingsMessageState.value = null
                            openMineSubScreen(
                                accountSession,
                                viewModel,
                                mineSubScreenState,
                                membershipCenterState,
                                accountFeedbackCoordinator,
                                accountFeedbackBoundary,
                                mineSubScreenHistoryState,
                                MineSubScreen.AccountSettings,
                            )
                        }
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138238211)
                val accountChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Always opens the account center, whatever the session state.
                val onOpenAccount = composer.cache<() -> Unit>(accountChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.Account,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138241028)
                val securityChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                val onOpenSecurity = composer.cache<() -> Unit>(securityChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.Security,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138244192)
                val deadlineChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                val onOpenDeadlineReminder = composer.cache<() -> Unit>(deadlineChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.DeadlineReminder,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138249183)
                val checkInReminderChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                val onOpenCheckInReminder = composer.cache<() -> Unit>(checkInReminderChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.CheckInReminder,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138254239)
                // The two privacy callbacks are plain view-model references: one toggles privacy
                // mode, the other replaces the set of hidden amount keys.
                val onSetPrivacyModeEnabled = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::setPrivacyModeEnabled
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138257435)
                val onSetHiddenPrivacyAmountKeys = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::setHiddenPrivacyAmountKeys
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138258817)
                val onReportAmountPreferenceChanged = composer.cache(composer.changedInstance(viewModel)) {
                    // The report amount preference is wrapped in
                    // SetReportAmountPreferenceReference built on the view model and cached per
                    // view model instance.
                    SetReportAmountPreferenceReference(viewModel)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138260202)
                val dataManagementChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                val onOpenDataManagement = composer.cache<() -> Unit>(dataManagementChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.DataManagement,
                        )
                    }
                }
                composer.endReplaceGroup()
                // onReportAmountPreferenceChanged is passed last, after onOpenDataManagement,
                // matching the screen's parameter order.
                MineSettingsScreen(
                    settingsState,
                    padding,
                    onBack,
                    onOpenAccountSettings,
                    onOpenAccount,
                    onOpenSecurity,
                    onOpenDeadlineReminder,
                    onOpenCheckInReminder,
                    onSetPrivacyModeEnabled,
                    onSetHiddenPrivacyAmountKeys,
                    onOpenDataManagement,
                    onReportAmountPreferenceChanged,
                )
                composer.endReplaceGroup()
            }
            // Deadline reminder settings: on or off, lead days and time of day.
            MineSubScreen.DeadlineReminder -> {
                composer.startReplaceGroup(1138264735)
                // Both reminder pages read the same reminderSettings object; each page edits only
                // its own fields through separate setters.
                val reminderSettings = selfMediaUiState.value.reminderSettings
                composer.startReplaceGroup(1138269648)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138271900)
                val onEnabledChanged = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::setDeadlineReminderEnabled
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138274557)
                val onAdvanceDaysChanged = composer.cache(composer.changedInstance(viewModel)) {
                    // The callback passed as onAdvanceDaysChanged is setDeadlineReminderLeadDays,
                    // and onReminderHourChanged below is setDeadlineReminderTime.
                    viewModel::setDeadlineReminderLeadDays
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138277113)
                val onReminderHourChanged = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::setDeadlineReminderTime
                }
                composer.endReplaceGroup()
                DeadlineReminderSettingsScreen(
                    reminderSettings,
                    padding,
                    onBack,
                    onEnabledChanged,
                    onAdvanceDaysChanged,
                    onReminderHourChanged,
                )
                composer.endReplaceGroup()
            }
            // Check-in reminder settings: on or off and time of day.
            MineSubScreen.CheckInReminder -> {
                composer.startReplaceGroup(1138280968)
                val reminderSettings = selfMediaUiState.value.reminderSettings
                composer.startReplaceGroup(1138285936)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138288187)
                val onEnabledChanged = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::setCheckInReminderEnabled
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138290680)
                val onHourOfDayChanged = composer.cache(composer.changedInstance(viewModel)) {
                    viewModel::setCheckInReminderTime
                }
                composer.endReplaceGroup()
                CheckInReminderSettingsScreen(
                    reminderSettings,
                    padding,
                    onBack,
                    onEnabledChanged,
                    onHourOfDayChanged,
                )
                composer.endReplaceGroup()
            }
            // Security lock page; it needs only padding and back.
            MineSubScreen.Security -> {
                composer.startReplaceGroup(1138294060)
                composer.startReplaceGroup(1138297200)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                SecurityLockCenterScreen(padding, onBack)
                composer.endReplaceGroup()
            }
            // Data management hub: import template, shared-ledger import, export and trash.
            MineSubScreen.DataManagement -> {
                composer.startReplaceGroup(1138300912)
                composer.startReplaceGroup(1138303760)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138306137)
                // Launches templateLauncher with a fixed .xlsx file name as its String input; the
                // returned Uri goes to that launcher's own callback.
                val onDownloadTemplate = composer.cache<() -> Unit>(composer.changedInstance(templateLauncher)) {
                    { templateLauncher.launch("芝麻项目账本导入模板.xlsx") }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138310395)
                // Built once with cache(false). It only shows the import-target dialog; choosing
                // the target and reading the file happen after that dialog.
                val onImportSharedLedger = composer.cache<() -> Unit>(false) {
                    { importTargetDialogVisibleState.value = true }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138312742)
                val exportChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Opens the DataExport page, where the actual export is started.
                val onOpenExport = composer.cache<() -> Unit>(exportChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.DataExport,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138315553)
                val trashChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Opens the recycle bin, the only route to Trash in this file.
                val onOpenTrash = composer.cache<() -> Unit>(trashChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.Trash,
                        )
                    }
                }
                composer.endReplaceGroup()
                UnifiedDataManagementScreen(
                    padding,
                    onBack,
                    onDownloadTemplate,
                    onImportSharedLedger,
                    onOpenExport,
                    onOpenTrash,
                )
                composer.endReplaceGroup()
            }
            // Export page: shows how many projects exist and starts the spreadsheet export.
            MineSubScreen.DataExport -> {
                composer.startReplaceGroup(1138319418)
                // Raw list size, including projects marked as deleted, the same count the ledger
                // pages use.
                val projectCount = selfMediaUiState.value.business.projects.size
                composer.startReplaceGroup(1138324496)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138326495)
                // Launches exportLauncher with a fixed .xlsx file name; writing the backup happens
                // in that launcher's result handling.
                val onExport = composer.cache<() -> Unit>(composer.changedInstance(exportLauncher)) {
                    { exportLauncher.launch("芝麻商单备份.xlsx") }
                }
                composer.endReplaceGroup()
                UnifiedDataExportScreen(padding, projectCount, onBack, onExport)
                composer.endReplaceGroup()
            }
            // Feedback form, whose draft lives in this class's MutableState fields so it survives
            // leaving the page.
            MineSubScreen.Feedback -> {
                composer.startReplaceGroup(1138331046)
                val category = feedbackCategoryState.value
                val content = feedbackContentState.value
                val contact = feedbackContactState.value
                // isSubmitting drives the busy state, and errorMessage is non-null only while the
                // submission state is an Error. For example, after a failed send the message shows
                // until the state moves on.
                val submitting = feedbackSubmissionState.value.isSubmitting()
                val errorMessage = (feedbackSubmissionState.value as? FeedbackSubmissionState.Error)?.message
                composer.startReplaceGroup(1138344518)
                // Each field handler is keyed on the current user id, the owner state and its own
                // field state, the three values it touches.
                val categoryChanged = composer.changed(currentFeedbackDraftUserId) or
                    composer.changed(feedbackDraftOwnerUserIdState) or
                    composer.changed(feedbackCategoryState)
                // Every edit first marks the draft as owned by the current user and then stores
                // the value. A draft typed while signed in as one user is therefore tagged with
                // that user's id before submit reads it.
                val onCategoryChanged = composer.cache<(String) -> Unit>(categoryChanged) {
                    { value ->
                        markFeedbackDraftOwnedByCurrentUser(
                            currentFeedbackDraftUserId,
                            feedbackDraftOwnerUserIdState,
                        )
                        feedbackCategoryState.value = value
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138350533)
                val contentChanged = composer.changed(currentFeedbackDraftUserId) or
                    composer.changed(feedbackDraftOwnerUserIdState) or
                    composer.changed(feedbackContentState)
                val onContentChanged = composer.cache<(String) -> Unit>(contentChanged) {
                    { value ->
                        markFeedbackDraftOwnedByCurrentUser(
                            currentFeedbackDraftUserId,
                            feedbackDraftOwnerUserIdState,
                        )
                        feedbackContentState.value = value
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138356517)
                val contactChanged = composer.changed(currentFeedbackDraftUserId) or
                    composer.changed(feedbackDraftOwnerUserIdState) or
                    composer.changed(feedbackContactState)
                val onContactChanged = composer.cache<(String) -> Unit>(contactChanged) {
                    { value ->
                        markFeedbackDraftOwnedByCurrentUser(
                            currentFeedbackDraftUserId,
                            feedbackDraftOwnerUserIdState,
                        )
                        feedbackContactState.value = value
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138362064)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138364039)
                // The largest key in this file: every value submitFeedback captures that may be
                // replaced, from the login plumbing to the draft fields and the scope it launches
                // in.
                val submitChanged = composer.changed(feedbackSubmissionOwner) or
                    composer.changed(logoutCleanupBusy) or
                    composer.changed(launchAuthBusy) or
                    composer.changed(explicitAccountClearInProgressState) or
                    composer.changedInstance(opportunityApplicationDetailCoordinator) or
                    composer.changedInstance(accountLoginCompletionCoordinator) or
                    composer.changedInstance(oneClickLoginCoordinator) or
                    composer.changed(forceLoginAfterLogoutState) or
                    composer.changedInstance(authFlowStateHolder) or
                    composer.changedInstance(viewModel) or
                    composer.changedInstance(opportunityRepository) or
                    composer.changedInstance(accountSessionStore) or
                    composer.changed(currentFeedbackDraftUserId) or
                    composer.changed(feedbackDraftOwnerUserIdState) or
                    composer.changedInstance(feedbackApi) or
                    composer.changed(feedbackCategoryState) or
                    composer.changed(feedbackContentState) or
                    composer.changed(feedbackContactState) or
                    composer.changedInstance(scope) or
                    composer.changed(currentFeedbackSubmissionOwnerState) or
                    composer.changed(currentFeedbackMineSubScreenState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary)
                val onSubmit = composer.cache<() -> Unit>(submitChanged) {
                    {
                        // submitFeedback gets the draft states, the submission state, the
                        // validated session and lease, the login inputs used when signed out and
                        // the back-navigation inputs. Submission, the login prompt and leaving the
                        // page are all decided in one call.
                        submitFeedback(
                            feedbackSubmissionOwner,
                            feedbackApi,
                            scope,
                            feedbackSubmissionState,
                            activeValidatedSessionState,
                            activeValidatedLeaseState,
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
                            currentFeedbackDraftUserId,
                            feedbackDraftOwnerUserIdState,
                            feedbackCategoryState,
                            feedbackContentState,
                            feedbackContactState,
                            currentFeedbackSubmissionOwnerState,
                            currentFeedbackMineSubScreenState,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                        )
                    }
                }
                composer.endReplaceGroup()
                UnifiedFeedbackScreen(
                    padding,
                    category,
                    content,
                    contact,
                    submitting,
                    errorMessage,
                    onCategoryChanged,
                    onContentChanged,
                    onContactChanged,
                    onBack,
                    onSubmit,
                )
                composer.endReplaceGroup()
            }
            // Help page with a link into the feedback form.
            MineSubScreen.Help -> {
                composer.startReplaceGroup(1138366841)
                composer.startReplaceGroup(1138369680)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138371748)
                val feedbackChanged = composer.changed(membershipCenterState) or
                    composer.changedInstance(accountFeedbackCoordinator) or
                    composer.changed(accountFeedbackBoundary) or
                    composer.changedInstance(accountSession) or
                    composer.changedInstance(viewModel)
                // Opens Feedback through the normal forward navigation, so back returns to Help.
                val onOpenFeedback = composer.cache<() -> Unit>(feedbackChanged) {
                    {
                        openMineSubScreen(
                            accountSession,
                            viewModel,
                            mineSubScreenState,
                            membershipCenterState,
                            accountFeedbackCoordinator,
                            accountFeedbackBoundary,
                            mineSubScreenHistoryState,
                            MineSubScreen.Feedback,
                        )
                    }
                }
                composer.endReplaceGroup()
                UnifiedHelpScreen(padding, onBack, onOpenFeedback)
                composer.endReplaceGroup()
            }
            // About page with the app version.
            MineSubScreen.About -> {
                composer.startReplaceGroup(1138375456)
                // Recomputed on each composition of this page; no caching is applied to it.
                val versionLabel = currentAppVersionLabel()
                composer.startReplaceGroup(1138380208)
                val onBack = composer.cache<() -> Unit>(composer.changedInstance(authFlowStateHolder)) {
                    {
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                AboutScreen(padding, versionLabel, onBack)
                composer.endReplaceGroup()
            }
            // Update checking and installation.
            MineSubScreen.Update -> {
                composer.startReplaceGroup(1138383600)
                val updateState = selfMediaUiState.value.updateState
                composer.startReplaceGroup(1138388193)
                val backChanged = composer.changedInstance(viewModel) or
                    composer.changedInstance(authFlowStateHolder)
                // Back clears the update state before leaving, so the dashboard and the next visit
                // start without the last check's result.
                val onBack = composer.cache<() -> Unit>(backChanged) {
                    {
                        viewModel.clearUpdateState()
                        returnFromMineSubScreen(
                            authFlowStateHolder,
                            mineSubScreenState,
                            pendingAvatarCropUriState,
                            phoneRebindChallengeState,
                            mineSubScreenHistoryState,
                        )
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138393659)
                // Starts a server update check; the result reaches this page through
                // selfMediaUiState's updateState.
                val onCheckUpdate = composer.cache<() -> Unit>(composer.changedInstance(viewModel)) {
                    { viewModel.checkForServerUpdate() }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1138396071)
                // Downloads and installs the particular update object the screen passes back.
                val onDownloadUpdate = composer.cache<(ServerUpdateInfo) -> Unit>(composer.changedInstance(viewModel)) {
                    { update -> viewModel.downloadAndInstallServerUpdate(update) }
                }
                composer.endReplaceGroup()
                UnifiedUpdateScreen(padding, updateState, onBack, onCheckUpdate, onDownloadUpdate)
                composer.endReplaceGroup()
            }
            else -> {
                // Any MineSubScreen value without a branch above ends here. The group is opened
                // and closed to keep the slot table balanced, and then
                // NoWhenBranchMatchedException is thrown during composition.
                composer.startReplaceGroup(1137426807)
                composer.endReplaceGroup()
                throw NoWhenBranchMatchedException()
            }
        }
        // Closes the trace section opened before the when, again only while a trace is recording.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
