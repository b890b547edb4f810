/*
 * Composes the whole app. It creates the view models and the account, opportunity and feedback
 * services, and turns the session store, login prompt store and view model flows into Compose
 * state. Navigation and dialogs are kept as remembered MutableState. LoginGatePolicy chooses a
 * blank loading screen, the login screen or the app; inside the app, an unlock gate and the
 * post-login cloud check can take over before the scaffold and dialogs are drawn. The top-level
 * functions take those holders as arguments: open functions push the current sub-screen onto a
 * history list, return functions pop it, and the deal, Statistics and account helpers update the
 * same holders alongside the view model.
 */
package com.belretix.selfmediastats.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.belretix.selfmediastats.account.AccountLoginAttempt
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AccountLoginMethod
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.LOGOUT_CLEANUP_RETRY_MESSAGE
import com.belretix.selfmediastats.account.LoginGateDestination
import com.belretix.selfmediastats.account.LoginGatePolicy
import com.belretix.selfmediastats.account.LoginPromptStore
import com.belretix.selfmediastats.account.NumberAuthClientProvider
import com.belretix.selfmediastats.account.OneClickLoginResult
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionLease
import com.belretix.selfmediastats.account.SessionRevocationFence
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.SessionValidity
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LedgerRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.ProjectRepository
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.ReportAmountPreference
import com.belretix.selfmediastats.domain.AppNotificationDestination
import com.belretix.selfmediastats.domain.LedgerPolicy
import com.belretix.selfmediastats.domain.LedgerRouteAccess
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.NotificationRouting
import com.belretix.selfmediastats.domain.NotificationTarget
import com.belretix.selfmediastats.domain.ProjectWorkflow
import com.belretix.selfmediastats.domain.inferredTimelineStage
import com.belretix.selfmediastats.domain.withManualWorkflowStage
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.ExcelTemplateExporter
import com.belretix.selfmediastats.feedback.FeedbackSubmissionOwner
import com.belretix.selfmediastats.feedback.FeedbackSubmissionState
import com.belretix.selfmediastats.feedback.HttpFeedbackApi
import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.canCreateDeal
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.opportunities.HttpOpportunityApi
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary
import com.belretix.selfmediastats.reminder.ReminderScheduler
import java.time.LocalDate
import java.time.YearMonth
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val XLSX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

/**
 * The app's root. It builds the view model and the account, opportunity and feedback services,
 * holds the tab, sub-screen and dialog state as plain Compose state (there is no navigation
 * library), and lets the login gate choose between the login screen and the app. Without a
 * session the app runs in local mode; the login screen shows only when a login is asked for or
 * after a logout.
 */
@Composable
internal fun SelfMediaStatsApp(
    activity: ComponentActivity,
    numberAuthClientProvider: NumberAuthClientProvider,
    onNumberAuthConsentChanged: (Boolean) -> Unit,
    preloadNumberAuthIfConsented: () -> Unit,
    awaitNumberAuthPreloadAfterConsent: suspend () -> Unit,
    sessionRevocationFence: SessionRevocationFence,
    repository: DealRepository,
    ledgerRepository: LedgerRepository,
    projectRepository: ProjectRepository,
    preferences: LocalAppPreferences,
    importer: ExcelImporter,
    exporter: ExcelExporter,
    templateExporter: ExcelTemplateExporter,
    reminderScheduler: ReminderScheduler,
    notificationLedgerId: String?,
    notificationProjectUuid: String?,
    notificationDestination: String?,
    onNotificationTargetConsumed: () -> Unit,
) {
    // The services and the view model keep the application context, so none of them holds the
    // activity.
    val context = activity.applicationContext
    // The view model lives in the activity's ViewModelStore. The factory runs only when no
    // instance exists, so the instance survives recomposition and configuration change, and
    // repositories passed on later compositions do not reach it.
    val viewModel = remember(activity) {
        ViewModelProvider(
            activity,
            viewModelFactory {
                initializer {
                    SelfMediaStatsViewModel(
                        context, repository, ledgerRepository, projectRepository, preferences, importer,
                        exporter, templateExporter, reminderScheduler, sessionRevocationFence,
                    )
                }
            },
        )[SelfMediaStatsViewModel::class.java]
    }
    // Taken from the same activity, so every screen handed authFlowStateHolder shares one auth
    // flow state, including the phone rebind form and the running auth operations.
    val authFlowStateHolder = remember(activity) { ViewModelProvider(activity)[AuthFlowViewModel::class.java] }
    // Remembered without keys, so the store and everything built on it are created once for this
    // composition.
    val accountSessionStore = remember { SessionStore(context, sessionRevocationFence) }
    // The auth, opportunity and feedback clients are all built from the same session store, and
    // each from(...) result is required to be non-null here.
    val authApi = remember { HttpAuthApi.from(accountSessionStore)!! }
    val authRepository = remember { AuthRepository(authApi, accountSessionStore) }
    val opportunityRepository = remember { OpportunityRepository(HttpOpportunityApi.from(accountSessionStore)!!) }
    val feedbackApi = remember { HttpFeedbackApi.from(accountSessionStore)!! }
    val loginPromptStore = remember { LoginPromptStore(context) }
    // One-click login gets the same AuthRepository as the password and SMS paths.
    val oneClickLoginCoordinator = remember { OneClickLoginCoordinator(numberAuthClientProvider, authRepository) }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // A status presentation that the feedback coordinator clears through clearStatusFeedback.
    val appStatusFeedback = remember { mutableStateOf<SmjStatusFeedbackPresentation?>(null) }
    // Set to the user id when a login completes, through activateAccount below. A non-null value
    // means the post-login cloud check in the App branch is still due or still showing.
    val postLoginSyncUserId = remember { mutableStateOf<String?>(null) }
    // The password, one-click and SMS logins all hand their result to this coordinator. It is told
    // how to save a session, how to remove it only if it is still the stored one, and how to mark
    // the account for the post-login check.
    val accountLoginCompletionCoordinator = remember {
        AccountLoginCompletionCoordinator(
            saveSession = accountSessionStore::saveLoginSession,
            clearSessionIfMatches = { session -> accountSessionStore.clearSessionIfMatches(session) },
            activateAccount = { session -> postLoginSyncUserId.value = session.userId },
        )
    }
    // Read once per composition; empty when ANDROID_ID is unavailable.
    val deviceFingerprint = remember { deviceFingerprint(context) }

    // Session: null until the store first answers, so the gate can tell loading from local mode.
    val sessionLoaded = remember { mutableStateOf(false) }
    // sessionLoaded turns true on the first emission, even when that emission is null. That is how
    // local mode is told apart from a store that has not been read yet.
    val accountSession by produceState<UserSession?>(null, accountSessionStore) {
        accountSessionStore.session.collect { session ->
            value = session
            sessionLoaded.value = true
        }
    }
    // Both start false until their flows emit, so a stored forced login takes effect only once the
    // prompt store has been read.
    val sessionInvalidated by accountSessionStore.sessionInvalidated.collectAsState(initial = false)
    val persistedForceLogin by loginPromptStore.explicitForceLogin.collectAsState(initial = false)
    // In-memory request for the login screen. It is set by logout, account deletion and local-mode
    // login requests, and cleared by a finished login or by back on the login screen.
    val forceLoginAfterLogout = remember { mutableStateOf(false) }
    // True while logout's cleanup coroutine runs. The gate counts it as busy, and it blocks
    // another logout or local-mode login request until the finally block clears it.
    val explicitAccountClearInProgress = remember { mutableStateOf(false) }
    val logoutCleanupFailed = remember { mutableStateOf(false) }
    // Non-null while a one-click login attempt runs, which makes launchAuthBusy true.
    val activeOneClickAttempt = remember { mutableStateOf<AccountLoginAttempt?>(null) }
    // Refreshed from the store after every loaded session change. The lease generation feeds the
    // ownership keys below, and is 0 when there is no lease.
    val activeValidatedSession = remember { mutableStateOf<UserSession?>(null) }
    val activeValidatedLease = remember { mutableStateOf<SessionLease?>(null) }
    val logoutCleanupBusy = explicitAccountClearInProgress.value
    val launchAuthBusy = activeOneClickAttempt.value != null
    // The session counts as Valid as soon as the store has answered once, whatever it holds;
    // Loading covers only the time before that. A forced login comes from either the in-memory
    // flag or the stored one.
    val gate = LoginGatePolicy.resolve(
        forceLogin = forceLoginAfterLogout.value || persistedForceLogin,
        sessionInvalidated = sessionInvalidated,
        isOperationBusy = logoutCleanupBusy,
        sessionValidity = if (sessionLoaded.value) SessionValidity.Valid else SessionValidity.Loading,
    )

    // The view model follows the stored session itself; the opportunity service is switched here.
    LaunchedEffect(accountSession, sessionLoaded.value) {
        // Nothing runs before the first emission, so the opportunity repository is not switched to
        // a null account while the store is still loading.
        if (!sessionLoaded.value) return@LaunchedEffect
        val session = accountSession
        activeValidatedSession.value = session
        // The lease is read again on each change, so a new login brings its own generation.
        activeValidatedLease.value = accountSessionStore.readSessionLease()
        // Null ids switch the opportunity service to local mode.
        opportunityRepository.switchAccount(session?.userId, session?.accessToken)
    }

    val state = viewModel.uiState.collectAsState()
    val membershipCenterState = viewModel.membershipCenterState.collectAsState()
    // Given the pending Alipay payment from the membership state, and a callback that hands the
    // result to the view model.
    AlipayPaymentEffect(activity, membershipCenterState.value.pendingAlipayPayment, viewModel::onAlipayPaymentResult)
    val pointsCenterState = viewModel.pointsCenterState.collectAsState()
    val platformMessagesState = viewModel.platformMessagesState.collectAsState()
    val badgeAcquisitionQueue = viewModel.badgeAcquisitionQueue.collectAsState()
    val membershipCodeRedemptionState = viewModel.membershipCodeRedemptionState.collectAsState()
    // Only the opportunity list state is read by delegate. The other flows stay State objects that
    // are passed down and read where they are used.
    val opportunityState by opportunityRepository.state.collectAsState()
    val opportunityApplicationsState = opportunityRepository.applicationsState.collectAsState()

    // Navigation: the tab, the sub-screen of each tab with its back stack, and the Statistics routes.
    val selectedTab = remember { mutableStateOf(AppTab.Home) }
    val homeSubScreen = remember { mutableStateOf(HomeSubScreen.Dashboard) }
    // Each history list works as a stack: opening a sub-screen pushes the current one, and back
    // pops the last entry.
    val homeSubScreenHistory = remember { mutableStateOf(emptyList<HomeSubScreen>()) }
    val mineSubScreen = remember { mutableStateOf(MineSubScreen.Dashboard) }
    val mineSubScreenHistory = remember { mutableStateOf(emptyList<MineSubScreen>()) }
    // The Statistics tab's route stack; the bottom navigation shows while it cannot pop.
    val ordersNavigation = remember { mutableStateOf(OrdersNavigationState()) }
    val ordersSelectedYear = remember { mutableStateOf<String?>(null) }
    // The deal whose detail is open on the Orders tab; null puts the tab at its root.
    val orderTabDetailDeal = remember { mutableStateOf<Deal?>(null) }
    val detailScreenDeal = remember { mutableStateOf<Deal?>(null) }
    val editingDeal = remember { mutableStateOf<Deal?>(null) }
    val linkScreenDeal = remember { mutableStateOf<Deal?>(null) }
    val pendingArchiveDeal = remember { mutableStateOf<Deal?>(null) }
    // Where the calendar was opened from, read by its back action to choose the tab to return to.
    val calendarOrigin = remember { mutableStateOf(CalendarOrigin.Home) }
    val monthOrdersKey = remember { mutableStateOf<String?>(null) }
    val homeHistoryMonthKey = remember { mutableStateOf<String?>(null) }
    val homeHistoryPreset = remember { mutableStateOf(OrderHistoryPreset()) }
    val categoryInitialLevel = remember { mutableStateOf(1) }
    // Reset to Featured every time the opportunity list is opened.
    val opportunityListTab = remember { mutableStateOf(OpportunityListTab.Featured) }
    val pendingOpportunityTabAfterLogin = remember { mutableStateOf<OpportunityListTab?>(null) }
    val opportunityOrigin = remember { mutableStateOf(OpportunityOrigin.Home) }
    val selectedOpportunity = remember { mutableStateOf<Opportunity?>(null) }
    val opportunityCardForm = remember { mutableStateOf<OpportunityCardFormState?>(null) }
    // Both coordinators are invalidated whenever the user navigates into or out of the opportunity
    // screens, and by logout and login requests.
    val opportunityApplicationDetailCoordinator = remember { OpportunityApplicationDetailRequestCoordinator() }
    val opportunityCardFormRequestCoordinator = remember { OpportunityCardFormRequestCoordinator() }
    // A Mine screen that waits for a sign-in, with the id of the user it belongs to; logout clears
    // both.
    val pendingAuthenticatedMineDestination = remember { mutableStateOf<MineSubScreen?>(null) }
    val pendingAuthenticatedMineDestinationOwnerUserId = remember { mutableStateOf<String?>(null) }
    // The user whose cloud restore waits for a Creator Pro upgrade.
    val pendingCloudRestoreUserId = remember { mutableStateOf<String?>(null) }
    val pendingAvatarCropUri = remember { mutableStateOf<Uri?>(null) }
    // The phone rebind challenge; leaving the rebind screen sets it back to null.
    val phoneRebindChallenge = remember { mutableStateOf<SmsCodeChallenge?>(null) }
    val accountSettingsMessage = remember { mutableStateOf<String?>(null) }
    val accountConfirmation = remember { mutableStateOf<AccountConfirmation?>(null) }
    val accountDeletionCompletion = authFlowStateHolder.accountDeletionCompletion
    // When a deletion completes, the app returns to the login screen.
    // returnToLoginAfterAccountDeletion calls leaveAuthentication, which clears the completion, so
    // the effect restarts with null and stops at the early return.
    LaunchedEffect(accountDeletionCompletion.value) {
        if (accountDeletionCompletion.value == null) return@LaunchedEffect
        returnToLoginAfterAccountDeletion(
            opportunityApplicationDetailCoordinator, authFlowStateHolder, explicitAccountClearInProgress,
            pendingOpportunityTabAfterLogin, accountSettingsMessage, accountConfirmation, selectedTab, mineSubScreen,
            mineSubScreenHistory, forceLoginAfterLogout, authFlowStateHolder.launchAuthMessage,
        )
    }
    val checkInSuccessPresentation = remember { mutableStateOf<CheckInSuccessPresentation?>(null) }

    // Dialogs held as state.
    val deletingDeal = remember { mutableStateOf<Deal?>(null) }
    val settlementDateEditingDeal = remember { mutableStateOf<Deal?>(null) }
    val freeDealLimitVisible = remember { mutableStateOf(false) }
    val ledgerSwitcherVisible = remember { mutableStateOf(false) }
    val ledgerCreationVisible = remember { mutableStateOf(false) }
    val importTargetDialogVisible = remember { mutableStateOf(false) }

    // Feedback drafts belong to the account that wrote them.
    val feedbackDraftOwnerUserId = remember { mutableStateOf<String?>(null) }
    // The draft fields are remembered at the app root, so their text survives switching screens.
    // feedbackDraftOwnerUserId records which account they were typed for.
    val feedbackCategory = remember { mutableStateOf("") }
    val feedbackContent = remember { mutableStateOf("") }
    val feedbackContact = remember { mutableStateOf("") }
    val feedbackSubmissionState = remember { mutableStateOf<FeedbackSubmissionState>(FeedbackSubmissionState.Idle) }
    // In local mode the draft owner id is empty.
    val currentFeedbackDraftUserId = accountSession?.userId.orEmpty()
    // Null without a session. A missing lease gives generation 0, so a submission is tied to both
    // the user and the session generation.
    val feedbackSubmissionOwner = accountSession?.let { session ->
        FeedbackSubmissionOwner(session.userId, activeValidatedLease.value?.generation ?: 0L)
    }
    // rememberUpdatedState lets code started earlier, such as a running submission, read the owner
    // and Mine screen as they are now, not as they were when it started.
    val currentFeedbackSubmissionOwner = rememberUpdatedState(feedbackSubmissionOwner)
    val currentFeedbackMineSubScreen = rememberUpdatedState(mineSubScreen.value)

    // Rebuilt on every recomposition from the current generation, user id and gate.
    val accountFeedbackBoundary = AccountFeedbackBoundary(
        accountGeneration = activeValidatedLease.value?.generation ?: 0L,
        activeUserId = accountSession?.userId.orEmpty(),
        gate = gate,
    )
    // Created once. Its lambdas reach the snackbar host and the status state, which are remembered
    // too and so stay the same objects.
    val accountFeedbackCoordinator = remember {
        AccountFeedbackPresentationCoordinator(
            scope = scope,
            showSnackbar = { message -> snackbarHostState.showSnackbar(message) },
            dismissCurrentSnackbar = { snackbarHostState.currentSnackbarData?.dismiss() },
            clearStatusFeedback = { appStatusFeedback.value = null },
        )
    }
    // Called on every recomposition, so the coordinator holds the latest boundary.
    accountFeedbackCoordinator.updateBoundary(accountFeedbackBoundary)
    // The key changes with the user, the access token or the lease generation, so a form started
    // under an older token or lease carries a different key.
    val opportunityCardFormOwnerKey = OpportunityCardFormOwnerKey(
        accountSession?.userId.orEmpty(),
        accountSession?.accessToken.orEmpty(),
        activeValidatedLease.value?.generation ?: 0L,
    )

    // CreateDocument returns null when the user cancels the picker; only a chosen file starts the
    // export.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(XLSX_MIME_TYPE)) { uri ->
        if (uri != null) viewModel.exportWorkbook(context.contentResolver, uri)
    }
    val templateLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(XLSX_MIME_TYPE)) { uri ->
        if (uri != null) viewModel.exportTemplateWorkbook(context.contentResolver, uri)
    }
    // Set by the import target dialog just before the picker launches, and read when the file
    // comes back.
    val importReplaceExisting = remember { mutableStateOf(false) }
    // The ledger is read when the file comes back, so the import goes to the ledger current at
    // that moment; with no ledger or no file nothing is imported. It runs on the view model's
    // scope, so leaving this composition does not cancel it.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val ledgerId = state.value.ledgerSession.currentLedgerId
        if (uri != null && ledgerId != null) {
            viewModel.viewModelScope.launch {
                viewModel.importWorkbookFile(ledgerId, context.contentResolver, uri, importReplaceExisting.value)
            }
        }
    }
    // A picked image pushes the current Mine screen onto the history and opens the crop screen;
    // cancelling the picker changes nothing.
    val avatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            pendingAvatarCropUri.value = uri
            mineSubScreenHistory.value = mineSubScreenHistory.value + mineSubScreen.value
            mineSubScreen.value = MineSubScreen.AvatarCrop
        }
    }

    // Messages from the view model show once as a snackbar.
    val pendingMessage = state.value.message
    LaunchedEffect(pendingMessage) {
        if (pendingMessage != null) {
            viewModel.clearMessage()
            snackbarHostState.showSnackbar(pendingMessage)
        }
    }

    // A notification's target opens once the app shows and the ledgers are known, then is consumed.
    val ledgersLoaded = !state.value.ledgerSession.isLoading
    // Keyed on the target, the gate and ledger loading. A target that arrives before login, or
    // before the ledgers load, waits and is handled once both are ready.
    LaunchedEffect(notificationLedgerId, notificationProjectUuid, notificationDestination, gate, ledgersLoaded) {
        if (gate != LoginGateDestination.App || !ledgersLoaded) return@LaunchedEffect
        // A named destination takes precedence over ledger and project ids.
        val destination = AppNotificationDestination.fromStorage(notificationDestination)
        if (destination != null) {
            selectedTab.value = AppTab.Mine
            mineSubScreenHistory.value = emptyList()
            // Points opens the points screen and AccountSync opens the account screen, both on a
            // cleared Mine history.
            mineSubScreen.value = when (destination) {
                AppNotificationDestination.Points -> MineSubScreen.Points
                AppNotificationDestination.AccountSync -> MineSubScreen.Account
            }
            if (destination == AppNotificationDestination.Points) viewModel.refreshPointsCenter()
            onNotificationTargetConsumed()
            return@LaunchedEffect
        }
        // Without both ids there is no project to open. The target is consumed here only if a
        // destination string was present but not recognised above; with nothing set there is
        // nothing to consume.
        if (notificationLedgerId == null || notificationProjectUuid == null) {
            if (notificationDestination != null) onNotificationTargetConsumed()
            return@LaunchedEffect
        }
        val session = state.value.ledgerSession
        val activeLedgerIds = session.ledgers.map { it.id }
        // The target ledger's project list is read once, as its flow's first value.
        val projects = projectRepository.observeProjects(notificationLedgerId).first()
        // Each ledger is passed with a read-only flag that is true whenever its write access is
        // not Editable. Visible projects are passed as ledger id and project uuid pairs. resolve
        // returns either a Project target or Missing.
        val target = NotificationRouting.resolve(
            ledgerId = notificationLedgerId,
            projectUuid = notificationProjectUuid,
            ledgers = session.ledgers.map { ledger ->
                LedgerRouteAccess(
                    ledger.id,
                    LedgerPolicy.writeAccess(activeLedgerIds, session.ledgerLimit, session.selectedEditableLedgerId, ledger.id) !=
                        LedgerWriteAccess.Editable,
                )
            },
            visibleProjects = projects.mapTo(mutableSetOf()) { it.ledgerId to it.projectUuid },
        )
        when (target) {
            is NotificationTarget.Project -> {
                // The ledger is selected first. The detail then opens over a history holding just
                // the dashboard, so back from it lands on the home dashboard.
                viewModel.selectCurrentLedger(target.ledgerId)
                detailScreenDeal.value = projects.first { it.projectUuid == target.projectUuid }
                selectedTab.value = AppTab.Home
                homeSubScreenHistory.value = listOf(HomeSubScreen.Dashboard)
                homeSubScreen.value = HomeSubScreen.Detail
            }
            // Missing shows a message instead of opening anything.
            NotificationTarget.Missing -> viewModel.showMissingNotificationRecord()
        }
        // Reached after either outcome, so each target is handled once.
        onNotificationTargetConsumed()
    }

    SmjAppTheme {
        when (gate) {
            // Only the background is drawn while the session store has not answered.
            LoginGateDestination.Loading -> Box(Modifier.fillMaxSize().background(SmjAppColors.backgroundApp))
            LoginGateDestination.Login -> {
                // Back leaves a login asked for from local mode; after a logout the login stays.
                BackHandler(enabled = forceLoginAfterLogout.value && !persistedForceLogin && !sessionInvalidated) {
                    forceLoginAfterLogout.value = false
                }
                // Password login finishes the prompt only after a successful completion, and
                // one-click only on a Success result. SMS login finishes it whenever phoneSmsLogin
                // returns without throwing.
                DefaultLoginScreen(
                    cloudConfigured = true,
                    isBusy = logoutCleanupBusy || launchAuthBusy,
                    phone = accountSession?.phone.orEmpty(),
                    onLogin = { phone, password ->
                        authFlowStateHolder.launchAuthOperation(AuthOperation.LaunchLogin) {
                            try {
                                // The attempt begins before the request; logout and local-mode
                                // login requests call invalidateAttempts on this coordinator. When
                                // completeAccountLogin reports false, check throws with the
                                // expired-request message, which is caught below like any other
                                // failure.
                                val attempt = accountLoginCompletionCoordinator.beginAttempt(AccountLoginMethod.Password)
                                val session = authRepository.requestPasswordSession(
                                    phone, password.orEmpty(), deviceFingerprint, Build.MODEL.orEmpty(),
                                )
                                check(completeAccountLogin(accountLoginCompletionCoordinator, attempt, session)) { "登录请求已失效，请重试" }
                                // The prompt is finished only after the session has been
                                // completed.
                                finishLaunchLogin(forceLoginAfterLogout, loginPromptStore)
                            } catch (error: CancellationException) {
                                // Cancellation is rethrown, so a cancelled operation ends without
                                // a login error. On the JVM, the kotlinx CancellationException is
                                // this same class.
                                throw error
                            } catch (error: Throwable) {
                                // A failure becomes a user-facing message on the password route,
                                // with a generic fallback.
                                updateDefaultLoginMessage(
                                    DefaultLoginMessageRoute.Password,
                                    error.toUserFacingMessage("登录失败，请重试"),
                                )
                            }
                        }
                    },
                    onLoadPasswordResetCaptcha = authRepository::createPasswordResetCaptcha,
                    onRequestPasswordResetCode = authRepository::requestPasswordResetCode,
                    onVerifyPasswordResetCode = authRepository::verifyPasswordResetCode,
                    onCompletePasswordReset = authRepository::completePasswordReset,
                    onPasswordResetSuccess = {},
                    stateHolder = authFlowStateHolder,
                    onAgreementChanged = onNumberAuthConsentChanged,
                    onOneClickLogin = {
                        oneClickLoginAttempt(
                            awaitNumberAuthPreloadAfterConsent,
                            accountLoginCompletionCoordinator,
                            oneClickLoginCoordinator,
                            activity,
                            deviceFingerprint,
                            Build.MODEL.orEmpty(),
                            activeOneClickAttempt,
                        ).also { result ->
                            if (result is OneClickLoginResult.Success) finishLaunchLogin(forceLoginAfterLogout, loginPromptStore)
                        }
                    },
                    onLoadPhoneCaptcha = authRepository::createPhoneLoginCaptcha,
                    onRequestPhoneSmsCode = { phone, captchaId, captchaAnswer ->
                        authRepository.requestPhoneLoginCode(phone, captchaId, captchaAnswer)
                    },
                    onPhoneLogin = { phone, challengeId, code, requestId ->
                        phoneSmsLogin(
                            authRepository, accountLoginCompletionCoordinator, deviceFingerprint, Build.MODEL.orEmpty(),
                            phone, challengeId, code, requestId,
                        ).also { finishLaunchLogin(forceLoginAfterLogout, loginPromptStore) }
                    },
                )
            }
            LoginGateDestination.App -> {
                // When the unlock gate returns true, nothing else of the app is composed on this
                // pass.
                if (AppUnlockGate(authRepository, authFlowStateHolder, deviceFingerprint, Build.MODEL.orEmpty())) return@SmjAppTheme
                // Runs once each time the App branch enters composition.
                LaunchedEffect(Unit) { preloadNumberAuthIfConsented() }
                // After a login the cloud is checked once: its screen shows while the check runs and
                // while it offers to restore a cloud ledger; a check that finishes otherwise lets the app show.
                postLoginSyncUserId.value?.let { userId ->
                    LaunchedEffect(userId) {
                        // The view model takes the new session over first (that cancels any account sync running).
                        viewModel.activeAccountSession.first { it?.userId == userId }
                        // After the sync call, the check waits until the sync is no longer busy.
                        // The user id is cleared only when no restore prompt remains; otherwise
                        // the screen below stays until the user chooses.
                        viewModel.syncAccountAfterLogin(userId)
                        if (viewModel.accountSyncState.first { !it.isBusy }.restorePrompt == null) postLoginSyncUserId.value = null
                    }
                    val accountSync = state.value.accountSync
                    // While busy or waiting for a restore choice, only this screen shows.
                    if (accountSync.isBusy || accountSync.restorePrompt != null) {
                        PostLoginAutoSyncScreen(
                            state = accountSync,
                            onUpgradeAndRestore = {
                                viewModel.deferPostLoginCloudRestore(userId)
                                postLoginSyncUserId.value = null
                                pendingCloudRestoreUserId.value = userId
                                selectedTab.value = AppTab.Mine
                                openMineSubScreen(
                                    accountSession, viewModel, mineSubScreen, membershipCenterState, accountFeedbackCoordinator,
                                    accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.Membership,
                                )
                            },
                            onSkipRestore = {
                                viewModel.deferPostLoginCloudRestore(userId)
                                postLoginSyncUserId.value = null
                            },
                        )
                        // Returning here leaves out the scaffold and every dialog below it.
                        return@SmjAppTheme
                    }
                }
                // A restore the user upgraded for runs once the account is no longer on the free plan.
                val restoreAfterUpgradeUserId = pendingCloudRestoreUserId.value
                LaunchedEffect(restoreAfterUpgradeUserId, membershipCenterState.value.entitlement.plan) {
                    // Runs when the plan changes. Nothing happens while no restore is pending or
                    // the plan is still Free.
                    if (restoreAfterUpgradeUserId == null || membershipCenterState.value.entitlement.plan == MembershipPlan.Free) return@LaunchedEffect
                    // Cleared before the retry, so the effect does not retry again for the same
                    // user.
                    pendingCloudRestoreUserId.value = null
                    viewModel.retryAccountSyncAfterLogin(restoreAfterUpgradeUserId)
                }
                // Once no post-login cloud check is pending (it may restore a ledger): without an active
                // ledger nothing can be recorded, so the ledger creation screen opens.
                val requiresLedgerCreation = state.value.ledgerSession.requiresLedgerCreation && postLoginSyncUserId.value == null
                // Only opens the screen when the flag turns true. Closing it does not reopen it
                // until requiresLedgerCreation turns false and then true again.
                LaunchedEffect(requiresLedgerCreation) { if (requiresLedgerCreation) ledgerCreationVisible.value = true }
                // The new-user Pro offer is loaded then too, once the view model has taken the signed-in
                // user's session over; the date it was deferred on is read from the preferences (the
                // prompt stays hidden until it is read).
                val offerUserId = accountSession?.userId?.takeIf { postLoginSyncUserId.value == null }
                // Starts as today, so the prompt stays hidden until the stored date is read; a
                // different offer user resets it.
                val proPromptDeferredDate = remember(offerUserId) { mutableStateOf<LocalDate?>(LocalDate.now()) }
                // Waits until the view model holds this user's session, refreshes membership, then
                // loads the stored deferred date.
                LaunchedEffect(offerUserId) {
                    if (offerUserId == null) return@LaunchedEffect
                    viewModel.activeAccountSession.first { it?.userId == offerUserId }
                    viewModel.refreshMembershipCenter()
                    proPromptDeferredDate.value = preferences.getNewUserProDeferredDate(offerUserId)
                }
                // Each frame carries the current screen, the history depth and the screen name.
                val homeRouteFrame = SubScreenFrame(homeSubScreen.value, homeSubScreenHistory.value.size, homeSubScreen.value.name)
                val mineRouteFrame = SubScreenFrame(mineSubScreen.value, mineSubScreenHistory.value.size, mineSubScreen.value.name)
                // The bottom navigation shows only at each tab's root: the home dashboard, the
                // Orders list with no detail open, the Statistics root route and the Mine
                // dashboard.
                val shouldShowBottomNavigation = when (selectedTab.value) {
                    AppTab.Home -> homeSubScreen.value == HomeSubScreen.Dashboard
                    AppTab.Orders -> orderTabDetailDeal.value == null
                    AppTab.Statistics -> !ordersNavigation.value.canPop
                    AppTab.Mine -> mineSubScreen.value == MineSubScreen.Dashboard
                }
                val bottomNavScrollController = rememberBottomNavigationScrollController(
                    enabled = shouldShowBottomNavigation,
                    scrollEnabled = true,
                    navigationKey = selectedTab.value,
                )
                // Any preference other than Actual shows order income.
                val homeIncomeType =
                    if (state.value.reportAmountPreference == ReportAmountPreference.Actual) HomeIncomeType.Actual else HomeIncomeType.Order
                Scaffold(
                    snackbarHost = { SnackbarHost(snackbarHostState) },
                    containerColor = SmjAppColors.backgroundApp,
                ) { padding ->
                    SelfMediaStatsAppScaffoldContent(
                        bottomNavScrollController = bottomNavScrollController,
                        accountFeedbackCoordinator = accountFeedbackCoordinator,
                        accountFeedbackBoundary = accountFeedbackBoundary,
                        membershipCenterState = membershipCenterState,
                        state = state,
                        viewModel = viewModel,
                        accountSession = accountSession,
                        homeRouteFrame = homeRouteFrame,
                        mineRouteFrame = mineRouteFrame,
                        shouldShowBottomNavigation = shouldShowBottomNavigation,
                        postLoginSyncUserId = postLoginSyncUserId,
                        selectedTab = selectedTab,
                        ordersNavigation = ordersNavigation,
                        ordersSelectedYear = ordersSelectedYear,
                        categoryInitialLevel = categoryInitialLevel,
                        mineSubScreen = mineSubScreen,
                        mineSubScreenHistory = mineSubScreenHistory,
                        deletingDeal = deletingDeal,
                        settlementDateEditingDeal = settlementDateEditingDeal,
                        detailScreenDeal = detailScreenDeal,
                        orderTabDetailDeal = orderTabDetailDeal,
                        ledgerSwitcherVisible = ledgerSwitcherVisible,
                        homeIncomeType = homeIncomeType,
                        opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
                        opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
                        opportunityListTab = opportunityListTab,
                        opportunityState = opportunityState,
                        logoutCleanupBusy = logoutCleanupBusy,
                        launchAuthBusy = launchAuthBusy,
                        explicitAccountClearInProgress = explicitAccountClearInProgress,
                        accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
                        oneClickLoginCoordinator = oneClickLoginCoordinator,
                        forceLoginAfterLogout = forceLoginAfterLogout,
                        authFlowStateHolder = authFlowStateHolder,
                        opportunityRepository = opportunityRepository,
                        accountSessionStore = accountSessionStore,
                        opportunitySearchOwnerKey = accountSession?.userId.orEmpty(),
                        scope = scope,
                        pendingOpportunityTabAfterLogin = pendingOpportunityTabAfterLogin,
                        opportunityApplicationsState = opportunityApplicationsState,
                        freeDealLimitVisible = freeDealLimitVisible,
                        editingDeal = editingDeal,
                        homeSubScreen = homeSubScreen,
                        homeSubScreenHistory = homeSubScreenHistory,
                        calendarOrigin = calendarOrigin,
                        opportunityCardForm = opportunityCardForm,
                        opportunityOrigin = opportunityOrigin,
                        selectedOpportunity = selectedOpportunity,
                        monthOrdersKey = monthOrdersKey,
                        homeHistoryMonthKey = homeHistoryMonthKey,
                        homeHistoryPreset = homeHistoryPreset,
                        opportunityCardFormOwnerKey = opportunityCardFormOwnerKey,
                        linkScreenDeal = linkScreenDeal,
                        pendingArchiveDeal = pendingArchiveDeal,
                        accountSettingsMessage = accountSettingsMessage,
                        authRepository = authRepository,
                        pendingCloudRestoreUserId = pendingCloudRestoreUserId,
                        launchAuthMessage = authFlowStateHolder.launchAuthMessage,
                        accountSettingsBusy = authFlowStateHolder.isAnyAuthOperationBusy(AuthOperation.ChangePassword, AuthOperation.PhoneRebindRequest, AuthOperation.PhoneRebindConfirm, AuthOperation.AccountDeletionCodeRequest, AuthOperation.AccountDeletionConfirm),
                        authApi = authApi,
                        accountDeletionRequestBusy = authFlowStateHolder.isAuthOperationBusy(AuthOperation.AccountDeletionCodeRequest),
                        accountDeletionConfirmBusy = authFlowStateHolder.isAuthOperationBusy(AuthOperation.AccountDeletionConfirm),
                        templateLauncher = templateLauncher,
                        exportLauncher = exportLauncher,
                        currentFeedbackDraftUserId = currentFeedbackDraftUserId,
                        feedbackDraftOwnerUserId = feedbackDraftOwnerUserId,
                        feedbackCategory = feedbackCategory,
                        feedbackContent = feedbackContent,
                        feedbackContact = feedbackContact,
                        feedbackSubmissionOwner = feedbackSubmissionOwner,
                        feedbackApi = feedbackApi,
                        currentFeedbackSubmissionOwner = currentFeedbackSubmissionOwner,
                        currentFeedbackMineSubScreen = currentFeedbackMineSubScreen,
                        pointsCenterState = pointsCenterState,
                        checkInSuccessPresentation = checkInSuccessPresentation,
                        pendingAvatarCropUri = pendingAvatarCropUri,
                        phoneRebindChallenge = phoneRebindChallenge,
                        ledgerCreationVisible = ledgerCreationVisible,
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
                        appStatusFeedback = appStatusFeedback,
                    )(padding)
                }
                // The dialogs below are composed after the scaffold. Each clears its own state
                // before calling the view model, so it closes whatever that call does.
                if (freeDealLimitVisible.value) {
                    FreeDealLimitDialog(
                        onDismiss = { freeDealLimitVisible.value = false },
                        onUpgrade = {
                            freeDealLimitVisible.value = false
                            selectedTab.value = AppTab.Mine
                            openMineSubScreen(
                                accountSession, viewModel, mineSubScreen, membershipCenterState, accountFeedbackCoordinator,
                                accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.Membership,
                            )
                        },
                    )
                }
                deletingDeal.value?.let { deal ->
                    DeleteDealConfirmationDialog(
                        deal = deal,
                        onDismiss = { deletingDeal.value = null },
                        onConfirm = {
                            deletingDeal.value = null
                            viewModel.deleteDeal(deal)
                        },
                    )
                }
                // Saving clears the dialog state and passes the chosen date with the deal the
                // dialog was opened for.
                settlementDateEditingDeal.value?.let { deal ->
                    SettlementDateEditDialog(
                        deal = deal,
                        onDismiss = { settlementDateEditingDeal.value = null },
                        onSave = { date ->
                            settlementDateEditingDeal.value = null
                            viewModel.updateSettlementDate(deal, date)
                        },
                    )
                }
                if (ledgerSwitcherVisible.value) {
                    // Every choice in the sheet closes it first.
                    LedgerSwitcherSheet(
                        session = state.value.ledgerSession,
                        onSelectLedger = { ledgerId ->
                            ledgerSwitcherVisible.value = false
                            viewModel.selectCurrentLedger(ledgerId)
                        },
                        onCreateLedger = {
                            ledgerSwitcherVisible.value = false
                            requestNewLedger(
                                state, ledgerCreationVisible, selectedTab, accountSession, viewModel, mineSubScreen,
                                membershipCenterState, accountFeedbackCoordinator, accountFeedbackBoundary, mineSubScreenHistory,
                            )
                        },
                        onManageLedgers = OpenLedgerManagementAction(
                            ledgerSwitcherVisible, selectedTab, mineSubScreen, mineSubScreenHistory, accountSession, viewModel,
                            membershipCenterState, accountFeedbackCoordinator, accountFeedbackBoundary,
                        ),
                        onDismiss = { ledgerSwitcherVisible.value = false },
                    )
                }
                if (ledgerCreationVisible.value) {
                    // Ledger creation covers the app. Its BackHandler is composed after the
                    // scaffold's handlers, so it takes back presses while the screen is shown.
                    BackHandler { ledgerCreationVisible.value = false }
                    LedgerCreationScreen(
                        padding = PaddingValues(),
                        onBack = { ledgerCreationVisible.value = false },
                        onCreate = { name, template ->
                            viewModel.createLedger(name, template)
                            ledgerCreationVisible.value = false
                        },
                    )
                }
                // The dialog counts as busy during logout cleanup and while a deletion code
                // request runs.
                accountConfirmation.value?.let { confirmation ->
                    AccountConfirmationDialog(
                        confirmation = confirmation,
                        isBusy = logoutCleanupBusy || authFlowStateHolder.isAuthOperationBusy(AuthOperation.AccountDeletionCodeRequest),
                        onConfirm = {
                            when (confirmation) {
                                AccountConfirmation.Logout -> {
                                    // The confirmation closes before logout starts.
                                    accountConfirmation.value = null
                                    logoutAccount(
                                        logoutCleanupBusy, opportunityApplicationDetailCoordinator, accountLoginCompletionCoordinator,
                                        oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository,
                                        explicitAccountClearInProgress, pendingAuthenticatedMineDestination,
                                        pendingAuthenticatedMineDestinationOwnerUserId, pendingOpportunityTabAfterLogin, forceLoginAfterLogout,
                                        logoutCleanupFailed, postLoginSyncUserId, pendingCloudRestoreUserId, authRepository,
                                        accountSessionStore, authFlowStateHolder.launchAuthMessage,
                                    )
                                }
                                // Deleting the account first asks for a deletion code; the
                                // confirmation state and the navigation holders are handed over
                                // with the request.
                                AccountConfirmation.DeleteAccount -> requestAccountDeletionCode(
                                    authFlowStateHolder.isAuthOperationBusy(AuthOperation.AccountDeletionCodeRequest), accountSession,
                                    authRepository, authFlowStateHolder, accountConfirmation, accountSettingsMessage, viewModel,
                                    mineSubScreen, membershipCenterState, accountFeedbackCoordinator, accountFeedbackBoundary,
                                    mineSubScreenHistory,
                                )
                            }
                        },
                        onDismiss = { accountConfirmation.value = null },
                    )
                }
                checkInSuccessPresentation.value?.let { presentation ->
                    CheckInSuccessSheet(presentation, onDismiss = { checkInSuccessPresentation.value = null })
                }
                // Badges show one at a time, the first in the queue.
                badgeAcquisitionQueue.value.firstOrNull()?.let { acquisition ->
                    CreativeBadgeAcquisitionDialog(acquisition, onAcknowledge = AcknowledgeBadgeAcquisitionAction(viewModel))
                }
                AccountSyncDialogs(
                    state.value.accountSync, ChooseMergeAccountSyncAction(viewModel), ChooseRemoteOnlyAccountSyncAction(viewModel),
                    ConfirmRemoteOnlyAccountSyncAction(viewModel), ConfirmClearRemoteDealsAction(viewModel), DeferAccountSyncAction(viewModel),
                    DismissAccountSyncDialogsAction(viewModel),
                )
                val newUserOffer = membershipCenterState.value.newUserOffer
                // The prompt needs an offer user, which exists only once no post-login check is
                // pending. It also needs the policy to agree, given the offer, the deferred date
                // and today.
                if (offerUserId != null &&
                    NewUserProPromptPolicy.shouldShow(true, newUserOffer, proPromptDeferredDate.value, LocalDate.now())
                ) {
                    // The claim action is remembered per view model, so it is not rebuilt on each
                    // recomposition.
                    NewUserProOfferPrompt(
                        offer = newUserOffer,
                        isSubmitting = membershipCenterState.value.isSubmitting,
                        onClaim = remember(viewModel) { ClaimNewUserPro63(viewModel) },
                        onDefer = {
                            scope.launch {
                                // The deferral is stored first. Then today's date is set locally,
                                // so the prompt reacts without reading the preferences again.
                                deferProPromptForUser(preferences, offerUserId)
                                proPromptDeferredDate.value = LocalDate.now()
                            }
                        },
                    )
                }
                // Choosing a target stores whether to replace existing data, then opens the picker
                // for xlsx files.
                if (importTargetDialogVisible.value) {
                    ImportTargetDialog(
                        ledgerName = state.value.ledgerSession.currentLedger?.name,
                        onDismiss = { importTargetDialogVisible.value = false },
                        onSelect = { replaceExisting ->
                            importTargetDialogVisible.value = false
                            importReplaceExisting.value = replaceExisting
                            importLauncher.launch(arrayOf(XLSX_MIME_TYPE))
                        },
                    )
                }
            }
        }
    }
}

/**
 * Returns ANDROID_ID, or an empty string when the system returns null. The suppression covers
 * reading this hardware id.
 */
@SuppressLint("HardwareIds")
private fun deviceFingerprint(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

/**
 * A login finished: the prompt that asked for it is answered, so the app shows again.
 */
private suspend fun finishLaunchLogin(forceLoginAfterLogout: MutableState<Boolean>, loginPromptStore: LoginPromptStore) {
    // The in-memory flag clears at once. The stored prompt is completed for the generation read
    // now, as that flow's first value.
    forceLoginAfterLogout.value = false
    loginPromptStore.completeLogin(loginPromptStore.explicitForceLoginGeneration.first())
}

// ---- Tabs and sub-screens ----

internal fun <S> AnimatedContentTransitionScope<S>.standardForwardTransition(): ContentTransform =
    (slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(280, easing = AppEaseOut)) + fadeIn()) togetherWith
        (slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(280)) + fadeOut())

/**
 * Back mirrors the forward transition by sliding toward End. Both last 280 ms, with AppEaseOut
 * easing on the incoming side.
 */
internal fun <S> AnimatedContentTransitionScope<S>.standardBackwardTransition(): ContentTransform =
    (slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(280, easing = AppEaseOut)) + fadeIn()) togetherWith
        (slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(280)) + fadeOut())

/**
 * Switches tabs; choosing the tab already shown takes it back to its first screen.
 */
internal fun selectTab(
    selectedTab: MutableState<AppTab>,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    ordersNavigation: MutableState<OrdersNavigationState>,
    ordersSelectedYear: MutableState<String?>,
    orderTabDetailDeal: MutableState<Deal?>,
    tab: AppTab,
) {
    // Choosing the shown tab again resets it to its root. For example, Home with the calendar open
    // returns to the dashboard with an empty history.
    if (selectedTab.value == tab) {
        when (tab) {
            AppTab.Home -> {
                homeSubScreenHistory.value = emptyList()
                homeSubScreen.value = HomeSubScreen.Dashboard
            }
            // The Orders root is the list, so only the open detail is dropped.
            AppTab.Orders -> orderTabDetailDeal.value = null
            AppTab.Statistics -> {
                // Statistics restarts from a fresh route stack and forgets the chosen year.
                ordersNavigation.value = OrdersNavigationState()
                ordersSelectedYear.value = null
            }
            AppTab.Mine -> {
                mineSubScreenHistory.value = emptyList()
                mineSubScreen.value = MineSubScreen.Dashboard
            }
        }
    }
    // The tab is set whether or not it changed.
    selectedTab.value = tab
}

/**
 * Opening the screen already shown does nothing, so the history never gains a duplicate top. From
 * Dashboard, opening Calendar leaves the history as [Dashboard] and the screen as Calendar.
 */
internal fun openHomeSubScreen(
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    screen: HomeSubScreen,
) {
    if (homeSubScreen.value == screen) return
    // A pending application detail belongs to the screen being left.
    opportunityApplicationDetailCoordinator.invalidate()
    homeSubScreenHistory.value = homeSubScreenHistory.value + homeSubScreen.value
    homeSubScreen.value = screen
}

/**
 * Back reads the last history entry before dropping it. With an empty history it lands on the
 * Dashboard, and the history stays empty.
 */
internal fun returnFromHomeSubScreen(
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    homeSubScreen: MutableState<HomeSubScreen>,
) {
    opportunityApplicationDetailCoordinator.invalidate()
    homeSubScreen.value = homeSubScreenHistory.value.lastOrNull() ?: HomeSubScreen.Dashboard
    homeSubScreenHistory.value = homeSubScreenHistory.value.dropLast(1)
}

/**
 * Screens of the Mine tab that belong to a signed-in account.
 */
private val accountMineSubScreens = setOf(
    MineSubScreen.AccountSettings,
    MineSubScreen.AvatarCrop,
    MineSubScreen.ChangePassword,
    MineSubScreen.RebindPhone,
    MineSubScreen.AccountDeletion,
    MineSubScreen.PointsLedger,
    MineSubScreen.MembershipRedemption,
)

/**
 * Opens a Mine sub-screen on top of the current one and refreshes what it shows. Account screens
 * need a session; export and the security lock need their Creator Pro benefit.
 */
internal fun openMineSubScreen(
    session: UserSession?,
    viewModel: SelfMediaStatsViewModel,
    mineSubScreen: MutableState<MineSubScreen>,
    membershipCenterState: State<MembershipCenterUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    screen: MineSubScreen,
) {
    // Without a session, an account screen only shows a sign-in message, and the current screen
    // stays.
    if (session == null && screen in accountMineSubScreens) {
        showAccountFeedback(accountFeedbackCoordinator, accountFeedbackBoundary, "请先登录账号")
        return
    }
    val entitlement = membershipCenterState.value.entitlement
    // Only DataExport and Security depend on the entitlement here.
    val proRequired = when (screen) {
        MineSubScreen.DataExport -> !canExportHistory(entitlement)
        MineSubScreen.Security -> !canConfigureSecurityLock(entitlement)
        else -> false
    }
    if (proRequired) {
        // While the entitlement is not resolved, the message says it is loading instead of asking
        // for an upgrade.
        showAccountFeedback(
            accountFeedbackCoordinator,
            accountFeedbackBoundary,
            if (membershipCenterState.value.isEntitlementResolved) "升级 Creator Pro 解锁此功能" else "会员权益加载中，请稍后重试",
        )
        return
    }
    // The refresh runs before the same-screen check, so choosing the screen already open still
    // reloads its data.
    when (screen) {
        MineSubScreen.Points, MineSubScreen.PointsLedger -> viewModel.refreshPointsCenter()
        MineSubScreen.Membership, MineSubScreen.MembershipBenefits -> viewModel.refreshMembershipCenter()
        MineSubScreen.Messages -> viewModel.refreshPlatformMessages()
        else -> Unit
    }
    // A screen is pushed only when it differs from the current one, so repeated opens add no
    // history.
    if (mineSubScreen.value == screen) return
    mineSubScreenHistory.value = mineSubScreenHistory.value + mineSubScreen.value
    mineSubScreen.value = screen
}

/**
 * Back from a Mine sub-screen: leaving the avatar crop drops the picked image and leaving the
 * phone rebind drops its code challenge.
 */
internal fun returnFromMineSubScreen(
    authFlowStateHolder: AuthFlowViewModel,
    mineSubScreenDelegate: MutableState<MineSubScreen>,
    pendingAvatarCropUriDelegate: MutableState<Uri?>,
    phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>,
) {
    // State that belongs to the screen being left is dropped before the pop changes the screen.
    when (mineSubScreenDelegate.value) {
        MineSubScreen.AvatarCrop -> pendingAvatarCropUriDelegate.value = null
        MineSubScreen.RebindPhone -> phoneRebindChallengeDelegate.value = null
        else -> Unit
    }
    // The account operation message is cleared on every back, whatever the screen.
    authFlowStateHolder.accountOperationMessage.value = null
    mineSubScreenDelegate.value = mineSubScreenHistoryDelegate.value.lastOrNull() ?: MineSubScreen.Dashboard
    mineSubScreenHistoryDelegate.value = mineSubScreenHistoryDelegate.value.dropLast(1)
}

/**
 * Back from the calendar: opened from Mine it returns to the Mine tab, otherwise to the home
 * screen below it.
 */
internal fun returnFromCalendar(
    calendarOrigin: MutableState<CalendarOrigin>,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    selectedTab: MutableState<AppTab>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
) {
    // The home stack pops first. Then the tab goes back to Mine if the calendar was opened from
    // there, and the origin resets to Home.
    returnFromHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreenHistory, homeSubScreen)
    if (calendarOrigin.value == CalendarOrigin.Mine) selectedTab.value = AppTab.Mine
    calendarOrigin.value = CalendarOrigin.Home
}

/**
 * Builds the calendar's back action as a function object over the same state holders.
 */
internal fun calendarFromHomeAction(
    calendarOrigin: MutableState<CalendarOrigin>,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    selectedTab: MutableState<AppTab>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
): () -> Unit = ReturnFromCalendarAction(
    calendarOrigin, homeSubScreen, homeSubScreenHistory, selectedTab, opportunityApplicationDetailCoordinator,
)

internal fun openCalendar(
    calendarOrigin: MutableState<CalendarOrigin>,
    selectedTab: MutableState<AppTab>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    homeSubScreen: MutableState<HomeSubScreen>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    origin: CalendarOrigin,
) {
    // The origin is stored before navigating, so the back action can read it.
    calendarOrigin.value = origin
    selectedTab.value = AppTab.Home
    // From Mine the calendar opens over the dashboard, so back leads to the home dashboard.
    if (origin == CalendarOrigin.Mine) {
        homeSubScreenHistory.value = emptyList()
        homeSubScreen.value = HomeSubScreen.Dashboard
    }
    // Going through openHomeSubScreen means an already open calendar is not pushed twice.
    openHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreen, homeSubScreenHistory, HomeSubScreen.Calendar)
}

internal fun openOpportunities(
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    opportunityOrigin: MutableState<OpportunityOrigin>,
    opportunityListTab: MutableState<OpportunityListTab>,
    selectedOpportunity: MutableState<Opportunity?>,
    selectedTab: MutableState<AppTab>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    homeSubScreen: MutableState<HomeSubScreen>,
    origin: OpportunityOrigin,
) {
    // Each open starts clean: pending card form requests are invalidated, the form and selection
    // are dropped, and the Featured list shows.
    opportunityCardFormRequestCoordinator.invalidate()
    opportunityCardForm.value = null
    selectedOpportunity.value = null
    opportunityListTab.value = OpportunityListTab.Featured
    opportunityOrigin.value = origin
    selectedTab.value = AppTab.Home
    // From Mine the home stack is cleared first, as for the calendar.
    if (origin == OpportunityOrigin.Mine) {
        homeSubScreenHistory.value = emptyList()
        homeSubScreen.value = HomeSubScreen.Dashboard
    }
    openHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreen, homeSubScreenHistory, HomeSubScreen.Opportunities)
}

/**
 * Back from the opportunity list: the card form and selection are dropped; opened from Mine it
 * returns to the Mine tab.
 */
internal fun returnFromOpportunities(
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    selectedOpportunity: MutableState<Opportunity?>,
    opportunityOrigin: MutableState<OpportunityOrigin>,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    selectedTab: MutableState<AppTab>,
) {
    // Same cleanup as opening the list, then the home stack pops. A Mine origin sends the tab back
    // to Mine, and the origin resets to Home.
    opportunityCardFormRequestCoordinator.invalidate()
    opportunityCardForm.value = null
    selectedOpportunity.value = null
    returnFromHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreenHistory, homeSubScreen)
    if (opportunityOrigin.value == OpportunityOrigin.Mine) selectedTab.value = AppTab.Mine
    opportunityOrigin.value = OpportunityOrigin.Home
}

/**
 * The list's promotion asks for more days of opportunities: signed out it starts login, signed in
 * it opens the membership screen.
 */
internal fun openOpportunityPromotion(
    accountSession: UserSession?,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    opportunityRepository: OpportunityRepository,
    explicitAccountClearInProgress: MutableState<Boolean>,
    forceLoginAfterLogout: MutableState<Boolean>,
    accountSessionStore: SessionStore,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    selectedOpportunity: MutableState<Opportunity?>,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    selectedTab: MutableState<AppTab>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen>,
) {
    // Signed out, the promotion only asks for the login screen through the local-mode request,
    // which ignores it while a logout or one-click login is busy.
    if (accountSession == null) {
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator, accountLoginCompletionCoordinator,
            oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository, explicitAccountClearInProgress,
            forceLoginAfterLogout, accountSessionStore,
        )
        return
    }
    // Signed in, the opportunity form and selection are dropped and the home stack is cleared, so
    // returning to Home shows the dashboard. Membership is refreshed even if its screen is already
    // open.
    opportunityCardFormRequestCoordinator.invalidate()
    opportunityCardForm.value = null
    selectedOpportunity.value = null
    homeSubScreenHistory.value = emptyList()
    homeSubScreen.value = HomeSubScreen.Dashboard
    selectedTab.value = AppTab.Mine
    viewModel.refreshMembershipCenter()
    // Membership is pushed only when it is not already the Mine screen.
    if (mineSubScreen.value == MineSubScreen.Membership) return
    mineSubScreenHistory.value = mineSubScreenHistory.value + mineSubScreen.value
    mineSubScreen.value = MineSubScreen.Membership
}

/**
 * Opens the opportunity behind one of my applications. The detail applies only while the same
 * account is signed in and the applications list is still shown.
 */
internal fun openOpportunityApplication(
    opportunityRepository: OpportunityRepository,
    accountSession: UserSession?,
    scope: CoroutineScope,
    selectedTab: MutableState<AppTab>,
    homeSubScreen: MutableState<HomeSubScreen>,
    opportunityListTab: MutableState<OpportunityListTab>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    selectedOpportunity: MutableState<Opportunity?>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    summary: OpportunitySubmissionSummary,
) {
    // Signed out, nothing happens.
    val session = accountSession ?: return
    // The context key combines the tab, the home screen and the list tab. It is computed once when
    // the request begins and again when the detail arrives.
    fun navigationContextKey() = "${selectedTab.value}:${homeSubScreen.value}:${opportunityListTab.value}"
    // The lease returned by begin is what canApply later checks the reply against.
    val lease = opportunityApplicationDetailCoordinator.begin(session.userId, navigationContextKey())
    scope.launch {
        try {
            val opportunity = opportunityRepository.loadOpportunityDetail(summary.opportunityId)
            val shown = selectedTab.value == AppTab.Home && homeSubScreen.value == HomeSubScreen.Opportunities
            // The detail is applied only if the opportunity list is shown now, and canApply is
            // given the lease, the same user and the context key as it is after the load.
            if (opportunityApplicationDetailCoordinator.canApply(lease, session.userId, navigationContextKey(), shown)) {
                selectedOpportunity.value = opportunity
                openHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreen, homeSubScreenHistory, HomeSubScreen.OpportunityDetail)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // A failed load shows a snackbar within the account feedback boundary.
            showAccountFeedback(accountFeedbackCoordinator, accountFeedbackBoundary, error.toUserFacingMessage("商机详情加载失败"))
        }
    }
}

/**
 * Opens the editor on the home tab; a new deal past the free plan's limit shows the limit dialog
 * instead.
 */
internal fun openEditorForDeal(
    membershipCenterState: State<MembershipCenterUiState>,
    selfMediaState: State<SelfMediaUiState>,
    freeDealLimitVisible: MutableState<Boolean>,
    selectedTab: MutableState<AppTab>,
    ordersNavigation: MutableState<OrdersNavigationState>,
    orderTabDetailDeal: MutableState<Deal?>,
    editingDeal: MutableState<Deal?>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen>,
    deal: Deal,
) {
    val projects = selfMediaState.value.business.projects
    val membership = membershipCenterState.value
    // A deal is new when its projectUuid is not among the current projects. Only new deals are
    // checked against the limit, and only once the entitlement is resolved, so an unresolved
    // entitlement lets the editor open.
    val isNew = projects.none { it.projectUuid == deal.projectUuid }
    if (isNew && membership.isEntitlementResolved && !canCreateDeal(membership.entitlement.taskLimit, projects.size)) {
        freeDealLimitVisible.value = true
        return
    }
    // The deal is set before the screen opens, so the editor has it on its first composition.
    editingDeal.value = deal
    selectedTab.value = AppTab.Home
    openHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreen, homeSubScreenHistory, HomeSubScreen.Editor)
}

internal fun openCurrentMonthOrders(
    selfMediaState: State<SelfMediaUiState>,
    monthOrdersKey: MutableState<String?>,
    selectedTab: MutableState<AppTab>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen>,
) {
    // YearMonth prints in ISO year-month form, so the key is the current month on the device's
    // clock.
    monthOrdersKey.value = YearMonth.now().toString()
    selectedTab.value = AppTab.Home
    openHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreen, homeSubScreenHistory, HomeSubScreen.MonthOrders)
}

internal fun openOrderHistory(
    monthOrdersKey: MutableState<String?>,
    monthOrdersPreset: MutableState<OrderHistoryPreset>,
    selectedTab: MutableState<AppTab>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen>,
) {
    // The history opens across all months, filtered to deals pending payment.
    monthOrdersKey.value = null
    monthOrdersPreset.value = OrderHistoryPreset(filter = HistoryFilter.PendingPayment)
    selectedTab.value = AppTab.Home
    openHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreen, homeSubScreenHistory, HomeSubScreen.History)
}

// ---- Statistics routes ----

internal fun showAccountFeedback(
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    message: String,
) {
    accountFeedbackCoordinator.presentAccountSnackbar(accountFeedbackBoundary, message)
}

/**
 * Pushes a Statistics route; a route outside the plan asks for Creator Pro instead.
 */
internal fun pushOrdersRoute(
    membershipCenterState: State<MembershipCenterUiState?>,
    state: State<SelfMediaUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    ordersNavigation: MutableState<OrdersNavigationState>,
    route: OrdersRoute,
) {
    // A refused route changes nothing; canOpenOrdersRoute shows the feedback.
    if (!canOpenOrdersRoute(membershipCenterState, accountFeedbackCoordinator, accountFeedbackBoundary, route)) return
    ordersNavigation.value = ordersNavigation.value.pushOrdersRoute(route)
}

internal fun replaceOrdersRoute(
    membershipCenterState: State<MembershipCenterUiState?>,
    state: State<SelfMediaUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    ordersNavigation: MutableState<OrdersNavigationState>,
    route: OrdersRoute,
) {
    if (!canOpenOrdersRoute(membershipCenterState, accountFeedbackCoordinator, accountFeedbackBoundary, route)) return
    ordersNavigation.value = ordersNavigation.value.replaceCurrent(route)
}

private fun canOpenOrdersRoute(
    membershipCenterState: State<MembershipCenterUiState?>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    route: OrdersRoute,
): Boolean {
    // A missing membership state counts as the default state, whose entitlement and resolved flag
    // then decide.
    val membership = membershipCenterState.value ?: MembershipCenterUiState()
    // Access is decided from the entitlement, the route and the current month key.
    if (canAccessOrdersRoute(membership.entitlement, route, YearMonth.now().toString())) return true
    showAccountFeedback(
        accountFeedbackCoordinator,
        accountFeedbackBoundary,
        if (membership.isEntitlementResolved) "升级 Creator Pro 解锁月报与趋势" else "会员权益加载中，请稍后重试",
    )
    return false
}

internal fun popOrdersRoute(ordersNavigation: MutableState<OrdersNavigationState>) {
    ordersNavigation.value = ordersNavigation.value.pop()
}

/**
 * Any route copy of the deal in the Statistics stack is updated through the navigation state.
 */
internal fun updateOrdersDetail(ordersNavigation: MutableState<OrdersNavigationState>, deal: Deal) {
    ordersNavigation.value = ordersNavigation.value.updateDeal(deal)
}

// ---- Deals ----

/**
 * The deal as the current ledger holds it now, or null when it is gone.
 */
internal fun currentProject(state: State<SelfMediaUiState>, accountSession: UserSession?, deal: Deal): Deal? =
    state.value.allDeals.firstOrNull { it.ledgerId == deal.ledgerId && it.projectUuid == deal.projectUuid }

/**
 * Only receipts of this project that are not soft-deleted count.
 */
private fun hasReceipts(state: SelfMediaUiState, deal: Deal): Boolean =
    state.business.receipts.any { it.projectUuid == deal.projectUuid && it.deletedAt == null }

/**
 * The next stage a plain advance reaches (start, then complete the delivery), or null where the
 * next step needs a receipt or the archive confirmation.
 */
private fun advancedDeal(viewModel: SelfMediaStatsViewModel, deal: Deal): Deal? {
    // Only Confirmed and InProgress advance here; every other stage returns null, so the caller
    // opens the detail instead. For InProgress, completeExecution is told whether live receipts
    // exist.
    val next = when (val stage = deal.inferredTimelineStage()) {
        ProjectStage.Confirmed -> ProjectWorkflow.start(stage)
        ProjectStage.InProgress -> ProjectWorkflow.completeExecution(stage, hasReceipts(viewModel.uiState.value, deal))
        else -> return null
    }
    // The result is the same deal with the new stage set manually.
    return deal.withManualWorkflowStage(next)
}

/**
 * A card's primary action: starting and completing happen in place; recording a receipt and
 * archiving open the deal's detail, where those dialogs live.
 */
internal fun advanceDealFromCard(
    viewModel: SelfMediaStatsViewModel,
    detailScreenDeal: MutableState<Deal?>,
    selectedTab: MutableState<AppTab>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    deal: Deal,
) {
    // A plain advance is saved directly. Otherwise the deal's detail opens on the home tab.
    val advanced = advancedDeal(viewModel, deal)
    if (advanced != null) {
        viewModel.saveDeal(advanced)
        return
    }
    detailScreenDeal.value = deal
    selectedTab.value = AppTab.Home
    openHomeSubScreen(opportunityApplicationDetailCoordinator, homeSubScreen, homeSubScreenHistory, HomeSubScreen.Detail)
}

/**
 * The detail screen's advance; open copies of the deal show the new stage at once.
 */
internal fun advanceUnifiedProject(
    viewModel: SelfMediaStatsViewModel,
    detailScreenDeal: MutableState<Deal?>,
    ordersNavigation: MutableState<OrdersNavigationState>,
    deal: Deal,
) {
    // A stage with no plain advance does nothing here.
    val advanced = advancedDeal(viewModel, deal) ?: return
    viewModel.saveDeal(advanced)
    // The open detail and the Statistics route copy both receive the advanced deal.
    if (detailScreenDeal.value?.projectUuid == deal.projectUuid) detailScreenDeal.value = advanced
    updateOrdersDetail(ordersNavigation, advanced)
}

internal fun rollbackDealFromCard(viewModel: SelfMediaStatsViewModel, state: State<SelfMediaUiState>, deal: Deal) {
    val stage = deal.inferredTimelineStage()
    // Confirmed and Archived are left unchanged. Other stages go to the stage
    // ProjectWorkflow.rollback returns, which is told whether live receipts exist.
    if (stage == ProjectStage.Confirmed || stage == ProjectStage.Archived) return
    viewModel.saveDeal(deal.withManualWorkflowStage(ProjectWorkflow.rollback(stage, hasReceipts(state.value, deal))))
}

internal fun archiveUnifiedProject(viewModel: SelfMediaStatsViewModel, deal: Deal) {
    viewModel.archiveDeal(deal)
}

/**
 * Brings an archived deal back to the chosen stage; open copies show the restored deal.
 */
internal fun restoreArchivedDealToStage(
    viewModel: SelfMediaStatsViewModel,
    detailScreenDeal: MutableState<Deal?>,
    orderTabDetailDeal: MutableState<Deal?>,
    ordersNavigation: MutableState<OrdersNavigationState>,
    deal: Deal,
    targetStage: ProjectStage,
) {
    // The view model returns the restored deal, which replaces each open copy with the same
    // projectUuid.
    val restored = viewModel.restoreArchivedDealToStage(deal, targetStage)
    if (detailScreenDeal.value?.projectUuid == deal.projectUuid) detailScreenDeal.value = restored
    if (orderTabDetailDeal.value?.projectUuid == deal.projectUuid) orderTabDetailDeal.value = restored
    updateOrdersDetail(ordersNavigation, restored)
}

// ---- Account ----

/**
 * From local mode, any 「去登录」 shows the login screen; it is ignored while a logout or a
 * one-click login is still running.
 */
internal fun requestLaunchLoginFromLocalMode(
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    opportunityRepository: OpportunityRepository,
    explicitAccountClearInProgress: MutableState<Boolean>,
    forceLoginAfterLogout: MutableState<Boolean>,
    accountSessionStore: SessionStore,
) {
    // Ignored while a logout or one-click login is busy, or while the cleanup flag is still set.
    if (logoutCleanupBusy || launchAuthBusy || explicitAccountClearInProgress.value) return
    opportunityApplicationDetailCoordinator.invalidate()
    // Earlier login attempts are invalidated and the launch message is cleared before the login
    // screen is requested.
    accountLoginCompletionCoordinator.invalidateAttempts()
    authFlowStateHolder.launchAuthMessage.value = null
    forceLoginAfterLogout.value = true
}

/**
 * Returns the local-mode login request as a function object over these same arguments.
 */
internal fun logoutAccountAction(
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    opportunityRepository: OpportunityRepository,
    explicitAccountClearInProgress: MutableState<Boolean>,
    forceLoginAfterLogout: MutableState<Boolean>,
    accountSessionStore: SessionStore,
): () -> Unit = RequestLaunchLoginFromLocalModeAction(
    logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator, accountLoginCompletionCoordinator,
    oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository, explicitAccountClearInProgress,
    forceLoginAfterLogout, accountSessionStore,
)

/**
 * Signs out: account work stops, the account's pending screens are dropped, the server session
 * is revoked (or queued for retry) and the login screen shows until someone signs in again.
 */
internal fun logoutAccount(
    logoutCleanupBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    opportunityRepository: OpportunityRepository,
    explicitAccountClearInProgressState: MutableState<Boolean>,
    pendingAuthenticatedMineDestinationState: MutableState<MineSubScreen?>,
    pendingAuthenticatedMineDestinationOwnerUserIdState: MutableState<String?>,
    pendingOpportunityTabAfterLoginState: MutableState<OpportunityListTab?>,
    forceLoginAfterLogoutState: MutableState<Boolean>,
    logoutCleanupFailedState: MutableState<Boolean>,
    postLoginSyncUserIdState: MutableState<String?>,
    pendingCloudRestoreUserIdState: MutableState<String?>,
    authRepository: AuthRepository,
    accountSessionStore: SessionStore,
    launchAuthMessageState: MutableState<String?>,
) {
    // A second logout while cleanup runs is ignored.
    if (logoutCleanupBusy || explicitAccountClearInProgressState.value) return
    // The flag is set before anything else. The gate then treats the app as busy, and new logout
    // or login requests are blocked until cleanup ends.
    explicitAccountClearInProgressState.value = true
    logoutCleanupFailedState.value = false
    opportunityApplicationDetailCoordinator.invalidate()
    accountLoginCompletionCoordinator.invalidateAttempts()
    pendingAuthenticatedMineDestinationState.value = null
    pendingAuthenticatedMineDestinationOwnerUserIdState.value = null
    pendingOpportunityTabAfterLoginState.value = null
    postLoginSyncUserIdState.value = null
    pendingCloudRestoreUserIdState.value = null
    launchAuthMessageState.value = null
    // Local account state and the opportunity service drop the account before the login screen is
    // requested.
    viewModel.clearAccountStateForLogout()
    opportunityRepository.switchAccount(null, null)
    forceLoginAfterLogoutState.value = true
    // The server part runs on the auth view model's scope, so it continues after this composition
    // goes away.
    authFlowStateHolder.viewModelScope.launch {
        try {
            // The explicit logout is marked before the server call, so it is recorded even when
            // logout() fails.
            LoginPromptStore(viewModel.appContext).markExplicitLogout()
            authRepository.logout()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // A failure keeps the local sign-out, flags the cleanup failure and sets the retry
            // message as the launch auth message.
            logoutCleanupFailedState.value = true
            launchAuthMessageState.value = LOGOUT_CLEANUP_RETRY_MESSAGE
        } finally {
            // The flag clears on every outcome, including cancellation.
            explicitAccountClearInProgressState.value = false
        }
    }
}

// ---- The app's state holders as the route code reads and writes them ----

internal fun currentMonthKey(state: SelfMediaUiState): String = YearMonth.now().toString()
/**
 * Thin readers and writers over the state holders, so route code can go through plain functions.
 */
internal fun readSelfMediaState(state: State<SelfMediaUiState>): SelfMediaUiState = state.value
internal fun readMembershipCenterState(state: State<MembershipCenterUiState>): MembershipCenterUiState = state.value
internal fun readOpportunityApplications(state: State<OpportunityApplicationsState>): OpportunityApplicationsState = state.value
internal fun readOpportunityListTab(state: State<OpportunityListTab>): OpportunityListTab = state.value
internal fun readMonthOrdersKey(state: State<String?>): String? = state.value
internal fun readHomeHistoryMonthKey(state: State<String?>): String? = state.value
internal fun readHomeHistoryPreset(state: State<OrderHistoryPreset>): OrderHistoryPreset = state.value
internal fun readDetailScreenDeal(state: State<Deal?>): Deal? = state.value
internal fun readEditingDeal(state: State<Deal?>): Deal? = state.value
internal fun readLinkScreenDeal(state: State<Deal?>): Deal? = state.value
internal fun readPendingArchiveDeal(state: State<Deal?>): Deal? = state.value
/**
 * The ledger switcher flag is read and written through extension functions instead.
 */
internal fun State<Boolean>.readLedgerSwitcherVisible(): Boolean = value
internal fun MutableState<Boolean>.writeLedgerSwitcherVisible(visible: Boolean) { value = visible }
internal fun writeSelectedTab(state: MutableState<AppTab>, tab: AppTab) { state.value = tab }
internal fun writeHomeSubScreen(state: MutableState<HomeSubScreen>, screen: HomeSubScreen) { state.value = screen }
internal fun writeHomeSubScreenHistory(state: MutableState<List<HomeSubScreen>>, history: List<HomeSubScreen>) { state.value = history }
internal fun writeOrdersNavigation(state: MutableState<OrdersNavigationState>, navigation: OrdersNavigationState) { state.value = navigation }
internal fun writeCategoryInitialLevel(state: MutableState<Int>, level: Int) { state.value = level }
internal fun writeMonthOrdersKey(state: MutableState<String?>, key: String?) { state.value = key }
internal fun writeHomeHistoryMonthKey(state: MutableState<String?>, key: String?) { state.value = key }
internal fun writeHomeHistoryPreset(state: MutableState<OrderHistoryPreset>, preset: OrderHistoryPreset) { state.value = preset }
internal fun writeSelectedOpportunity(state: MutableState<Opportunity?>, opportunity: Opportunity?) { state.value = opportunity }
internal fun writeDetailScreenDeal(state: MutableState<Deal?>, deal: Deal?) { state.value = deal }
internal fun writeEditingDeal(state: MutableState<Deal?>, deal: Deal?) { state.value = deal }
internal fun writeDeletingDeal(state: MutableState<Deal?>, deal: Deal?) { state.value = deal }
internal fun writeLinkScreenDeal(state: MutableState<Deal?>, deal: Deal?) { state.value = deal }
internal fun writePendingArchiveDeal(state: MutableState<Deal?>, deal: Deal?) { state.value = deal }
internal fun writeOrderTabDetailDeal(state: MutableState<Deal?>, deal: Deal?) { state.value = deal }
