/*
 * Handles taps in the Mine tab and turns them into state changes and requests: the daily check-in,
 * the dashboard's quick actions, ledger management and creation, feedback submission, account
 * deletion, and the route composable that draws the current Mine screen. The functions keep no
 * state of their own. State lives in the Compose state holders and coordinators the caller passes
 * in, so each write shows up on the next recomposition. Where a signed-out tap asks for a login,
 * it goes through requestLaunchLoginFromLocalMode, and Mine screens open through
 * openMineSubScreen. Network work runs in the given CoroutineScope or inside
 * authFlowStateHolder.launchAuthOperation; both paths rethrow CancellationException and turn any
 * other error into a user-facing message.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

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
import com.belretix.selfmediastats.feedback.FeedbackSubmissionOwner
import com.belretix.selfmediastats.feedback.FeedbackSubmissionState
import com.belretix.selfmediastats.feedback.HttpFeedbackApi
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.points.PointsActionResult
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsSummary

import com.belretix.selfmediastats.domain.LedgerPolicy
import com.belretix.selfmediastats.feedback.FeedbackRequest
import com.belretix.selfmediastats.feedback.isSubmitting
import com.belretix.selfmediastats.feedback.shouldApplyFeedbackSubmissionResult
import com.belretix.selfmediastats.network.toUserFacingMessage

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The Mine tab's personal-center handlers: the check-in, the quick actions and membership code
// redemption. Every handler takes its dependencies as parameters.

internal fun onDashboardCheckInClick(
    hasSession: Boolean,
    presentation: PersonalCenterPresentation,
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
    checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
    summary: PointsSummary,
) {
    // Packs the login dependencies into a PersonalCenterCheckInLoginRequest and gives
    // dispatchPersonalCenterCheckIn two lambdas: one runs the check-in through the view model, the
    // other shows today's summary again. The request's constructor takes its arguments by
    // position, and several share a type (two Booleans, two MutableState<Boolean>), so swapping
    // neighbours still compiles; keep this order in step with the class.
    dispatchPersonalCenterCheckIn(
        hasSession,
        presentation.checkedInToday,
        PersonalCenterCheckInLoginRequest(
            logoutCleanupBusy,
            launchAuthBusy,
            opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowStateHolder,
            viewModel,
            opportunityRepository,
            explicitAccountClearInProgress,
            forceLoginAfterLogout,
            accountSessionStore,
        ),
        { showFeedback -> runCheckIn(viewModel, checkInSuccessPresentation, showFeedback) },
        { showAlreadyCheckedIn(summary, checkInSuccessPresentation) },
    )
}

/**
 * Starts the points check-in in the view model. The callback given to checkInForPoints receives
 * the action result and the updated summary and passes both on, together with showFeedback.
 */
private fun runCheckIn(
    viewModel: SelfMediaStatsViewModel,
    checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
    showFeedback: () -> Unit,
) {
    viewModel.checkInForPoints { result, summary ->
        onCheckInSucceeded(showFeedback, checkInSuccessPresentation, result, summary)
    }
}

private fun onCheckInSucceeded(
    showFeedback: () -> Unit,
    checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
    result: PointsActionResult,
    summary: PointsSummary,
) {
    // The presentation is built from the new summary and this check-in's result, unlike the
    // already-checked-in case, which has only the summary.
    checkInSuccessPresentation.value = buildCheckInSuccessPresentation(summary, result)
    // Runs after the presentation is set, so anything showFeedback triggers already sees the new
    // value; on the path through dispatchPersonalCenterCheckIn the lambda is empty and nothing
    // more happens.
    showFeedback()
}

// Already checked in today: show the summary unless a presentation is already on screen.
private fun showAlreadyCheckedIn(
    summary: PointsSummary,
    checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
) {
    // A presentation already showing, such as one just set by a fresh check-in with its result, is
    // kept rather than replaced by the summary-only version.
    if (checkInSuccessPresentation.value == null) {
        checkInSuccessPresentation.value = buildCheckInSuccessPresentation(summary)
    }
}

/**
 * Messages, Badges and Points open the matching Mine sub screen through openMineSubScreen with the
 * Mine history. Calendar and Opportunities go to their own openers, which also get the Home tab's
 * history and sub screen, with Mine passed as the origin.
 */
internal fun onDashboardQuickAction(
    accountSession: UserSession?,
    viewModel: SelfMediaStatsViewModel,
    mineSubScreen: MutableState<MineSubScreen>,
    membershipCenterState: State<MembershipCenterUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    calendarOrigin: MutableState<CalendarOrigin>,
    selectedTab: MutableState<AppTab>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    homeSubScreen: MutableState<HomeSubScreen>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    opportunityOrigin: MutableState<OpportunityOrigin>,
    opportunityListTab: MutableState<OpportunityListTab>,
    selectedOpportunity: MutableState<Opportunity?>,
    action: PersonalCenterQuickAction,
) {
    when (action) {
        PersonalCenterQuickAction.Messages -> openMineSubScreen(
            accountSession, viewModel, mineSubScreen, membershipCenterState,
            accountFeedbackCoordinator, accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.Messages,
        )
        PersonalCenterQuickAction.Badges -> openMineSubScreen(
            accountSession, viewModel, mineSubScreen, membershipCenterState,
            accountFeedbackCoordinator, accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.Badges,
        )
        PersonalCenterQuickAction.Points -> openMineSubScreen(
            accountSession, viewModel, mineSubScreen, membershipCenterState,
            accountFeedbackCoordinator, accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.Points,
        )
        PersonalCenterQuickAction.Calendar -> openCalendar(
            calendarOrigin, selectedTab, homeSubScreenHistory, homeSubScreen,
            opportunityApplicationDetailCoordinator, CalendarOrigin.Mine,
        )
        PersonalCenterQuickAction.Opportunities -> openOpportunities(
            opportunityApplicationDetailCoordinator, opportunityCardFormRequestCoordinator,
            opportunityCardForm, opportunityOrigin, opportunityListTab, selectedOpportunity,
            selectedTab, homeSubScreenHistory, homeSubScreen, OpportunityOrigin.Mine,
        )
    }
}

internal fun onMembershipRedemptionSubmit(
    accountSession: UserSession?,
    viewModel: SelfMediaStatsViewModel,
    mineSubScreen: MutableState<MineSubScreen?>,
    mineSubScreenOwnerUserId: MutableState<String?>,
) {
    // The screen and its owner id are written before redeemMembershipCode is called, so the
    // redemption screen is already set and tied to this account when the redemption starts; a
    // signed-out tap stores a null owner.
    mineSubScreen.value = MineSubScreen.MembershipRedemption
    mineSubScreenOwnerUserId.value = accountSession?.userId
    viewModel.redeemMembershipCode()
}

/**
 * What a check-in tap without a session needs to ask for the login from local mode.
 */
internal class PersonalCenterCheckInLoginRequest(
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
) {
    /**
     * Uses the values captured when the request was built. The two busy flags are plain Booleans,
     * so they hold what they were at the tap, not what they are when launch runs.
     */
    fun launch() {
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator, accountLoginCompletionCoordinator,
            oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository,
            explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore,
        )
    }
}

/**
 * Points live with an account, so without a session the tap asks for a login; a day already
 * checked in shows its summary again; otherwise the check-in runs.
 */
internal fun dispatchPersonalCenterCheckIn(
    hasSession: Boolean,
    checkedInToday: Boolean,
    loginRequest: PersonalCenterCheckInLoginRequest,
    checkIn: (showFeedback: () -> Unit) -> Unit,
    showCheckedIn: () -> Unit,
) {
    // The session is checked first, so a signed-out tap asks for a login even when checkedInToday
    // is true. Only with a session does checkedInToday choose between showing the summary again
    // and running the check-in, and that check-in gets an empty showFeedback.
    when {
        !hasSession -> loginRequest.launch()
        checkedInToday -> showCheckedIn()
        else -> checkIn {}
    }
}

/**
 * The name the personal center shows: the account's nickname or the local display name, else the
 * signed-in phone.
 */
internal fun mineAccountDisplayName(state: SelfMediaUiState, accountSession: UserSession?): String =
    state.accountDisplayName.ifBlank { accountSession?.phone.orEmpty() }

/**
 * Days since the first ledger on this device was created, counting today; 0 without a ledger.
 */
internal fun mineUsageDays(state: SelfMediaUiState): Long {
    // minOfOrNull gives null for an empty ledger list, which returns 0 at once; otherwise the
    // earliest createdAt among all ledgers is the starting point.
    val firstCreatedAt = state.ledgerSession.ledgers.minOfOrNull { it.createdAt } ?: return 0L
    // The start and today both become dates in the device's default zone, so the count goes up at
    // local midnight, not 24 hours after creation.
    val zone = ZoneId.systemDefault()
    // DAYS.between counts whole days between the two dates, and the +1 counts today. A first
    // ledger made yesterday at 23:00 gives 1 + 1 = 2; one made today gives 0 + 1 = 1.
    return ChronoUnit.DAYS.between(firstCreatedAt.atZone(zone).toLocalDate(), LocalDate.now(zone)) + 1
}

/**
 * Points actions belong to an account: without a session the login is asked for instead.
 */
internal fun dispatchLoggedInPointsAction(loggedIn: Boolean, requestLogin: () -> Unit, action: () -> Unit) {
    // Exactly one of the two lambdas runs, and the action never runs while loggedIn is false.
    if (loggedIn) action() else requestLogin()
}

/**
 * Opens an account-only Mine screen; signed out, the screen is remembered for the login to open
 * and the login is asked for.
 */
internal fun requestAuthenticatedMineDestination(
    accountSession: UserSession?,
    pendingAuthenticatedMineDestination: MutableState<MineSubScreen?>,
    pendingAuthenticatedMineDestinationOwnerUserId: MutableState<String?>,
    viewModel: SelfMediaStatsViewModel,
    mineSubScreen: MutableState<MineSubScreen>,
    membershipCenterState: State<MembershipCenterUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    opportunityRepository: OpportunityRepository,
    explicitAccountClearInProgress: MutableState<Boolean>,
    forceLoginAfterLogout: MutableState<Boolean>,
    accountSessionStore: SessionStore,
    destination: MineSubScreen,
) {
    // With a session the destination opens at once, and nothing is stored as pending.
    if (accountSession != null) {
        openMineSubScreen(
            accountSession, viewModel, mineSubScreen, membershipCenterState, accountFeedbackCoordinator,
            accountFeedbackBoundary, mineSubScreenHistory, destination,
        )
        return
    }
    // The owner id is reset to null because no account is signed in to own the pending destination
    // yet. Both values are written before the login request starts.
    pendingAuthenticatedMineDestination.value = destination
    pendingAuthenticatedMineDestinationOwnerUserId.value = null
    requestLaunchLoginFromLocalMode(
        logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator, accountLoginCompletionCoordinator,
        oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository,
        explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore,
    )
}

/**
 * Ledger management lives in the Mine tab; the ledger switcher closes on the way.
 */
internal fun openLedgerManagement(
    ledgerSwitcherVisible: MutableState<Boolean>,
    selectedTab: MutableState<AppTab>,
    mineSubScreen: MutableState<MineSubScreen>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    accountSession: UserSession?,
    viewModel: SelfMediaStatsViewModel,
    membershipCenterState: State<MembershipCenterUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
) {
    // The switcher is closed and the tab set to Mine before the sub screen opens, so ledger
    // management ends up on the Mine tab with the switcher already dismissed.
    ledgerSwitcherVisible.value = false
    selectedTab.value = AppTab.Mine
    openMineSubScreen(
        accountSession, viewModel, mineSubScreen, membershipCenterState, accountFeedbackCoordinator,
        accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.LedgerManagement,
    )
}

/**
 * A new ledger within the plan's ledger limit opens the creation screen; past it, the membership
 * center opens with a note.
 */
internal fun requestNewLedger(
    state: State<SelfMediaUiState>,
    ledgerCreationVisible: MutableState<Boolean>,
    selectedTab: MutableState<AppTab>,
    accountSession: UserSession?,
    viewModel: SelfMediaStatsViewModel,
    mineSubScreen: MutableState<MineSubScreen>,
    membershipCenterState: State<MembershipCenterUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) {
    // Reads the current ledger count and the plan's limit from the ledger session at tap time;
    // LedgerPolicy.canCreate decides from those two values alone.
    val session = state.value.ledgerSession
    if (LedgerPolicy.canCreate(session.ledgers.size, session.ledgerLimit)) {
        // Within the limit only the creation flag is set; the tab and the Mine screen stay as they
        // are.
        ledgerCreationVisible.value = true
        return
    }
    // Past the limit, the note is shown first. Then the tab switches to Mine and the membership
    // screen opens by the same path as other Mine sub screens.
    showAccountFeedback(accountFeedbackCoordinator, accountFeedbackBoundary, "账本数量已达上限，升级 Creator Pro 可新建更多账本")
    selectedTab.value = AppTab.Mine
    openMineSubScreen(
        accountSession, viewModel, mineSubScreen, membershipCenterState, accountFeedbackCoordinator,
        accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.Membership,
    )
}

/**
 * A draft edit belongs to the account that typed it.
 */
internal fun markFeedbackDraftOwnedByCurrentUser(
    currentFeedbackDraftUserId: String,
    feedbackDraftOwnerUserId: MutableState<String?>,
) {
    // Overwrites any earlier owner, so the draft stays with whichever account last edited or
    // submitted it.
    feedbackDraftOwnerUserId.value = currentFeedbackDraftUserId
}

/**
 * Sends the feedback draft with the signed-in session. Signed out, the login is asked for. A
 * result applies only while the same account (and generation) is still signed in; on success the
 * draft is cleared and the feedback screen left.
 */
internal fun submitFeedback(
    feedbackSubmissionOwner: FeedbackSubmissionOwner?,
    feedbackApi: HttpFeedbackApi,
    scope: CoroutineScope,
    feedbackSubmissionState: MutableState<FeedbackSubmissionState>,
    activeValidatedSession: MutableState<UserSession?>,
    activeValidatedLease: MutableState<SessionLease?>,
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
    currentFeedbackDraftUserId: String,
    feedbackDraftOwnerUserId: MutableState<String?>,
    feedbackCategory: MutableState<String>,
    feedbackContent: MutableState<String>,
    feedbackContact: MutableState<String>,
    currentFeedbackSubmissionOwner: State<FeedbackSubmissionOwner?>,
    currentFeedbackMineSubScreen: State<MineSubScreen>,
    mineSubScreen: MutableState<MineSubScreen>,
    pendingAvatarCropUri: MutableState<Uri?>,
    phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
) {
    // Both the submission owner and the validated session must be present. If either is missing,
    // the tap goes to the login and leaves the draft and the submission state untouched.
    val session = activeValidatedSession.value
    if (feedbackSubmissionOwner == null || session == null) {
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator, accountLoginCompletionCoordinator,
            oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository,
            explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore,
        )
        return
    }
    // A second tap while a submission is already running returns here, so this path sends only one
    // request at a time.
    if (feedbackSubmissionState.value.isSubmitting()) return
    // The submitting account takes ownership of the draft before anything is sent, so the draft
    // stays tied to it while the request runs.
    markFeedbackDraftOwnedByCurrentUser(currentFeedbackDraftUserId, feedbackDraftOwnerUserId)
    // The Submitting state carries the owner captured here; when the request finishes, that owner
    // is checked against the owner current at that time.
    feedbackSubmissionState.value = FeedbackSubmissionState.Submitting(feedbackSubmissionOwner)
    // appContext is used only to look up this app's own version name through the package manager.
    val context = viewModel.appContext
    // The request is built before the coroutine starts, so it holds the draft fields as they were
    // at the tap; edits made while it runs are not sent. The version name is empty when the
    // package info has none.
    val request = FeedbackRequest(
        feedbackCategory.value,
        feedbackContent.value,
        feedbackContact.value,
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
    )
    scope.launch {
        val failure = try {
            // The token is read when the request is sent: the active lease's session token if a
            // lease is present, otherwise the token of the session validated at the tap.
            feedbackApi.submit(activeValidatedLease.value?.session?.accessToken ?: session.accessToken, request)
            null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            error
        }
        // Compares the owner captured at the tap with the owner current now. When
        // shouldApplyFeedbackSubmissionResult rejects the pair, the result is dropped and no field
        // is written, whether the request failed or succeeded.
        if (!shouldApplyFeedbackSubmissionResult(feedbackSubmissionOwner, currentFeedbackSubmissionOwner.value)) return@launch
        // On failure the draft is kept for a retry, and the state shows the message that
        // toUserFacingMessage builds from the error with the fallback text passed in.
        if (failure != null) {
            feedbackSubmissionState.value = FeedbackSubmissionState.Error(failure.toUserFacingMessage("提交失败，请重试"))
            return@launch
        }
        // Success resets the state to Idle, empties the three draft fields and drops the draft
        // owner, so the next draft starts fresh for whichever account types it.
        feedbackSubmissionState.value = FeedbackSubmissionState.Idle
        feedbackCategory.value = ""
        feedbackContent.value = ""
        feedbackContact.value = ""
        feedbackDraftOwnerUserId.value = null
        showAccountFeedback(accountFeedbackCoordinator, accountFeedbackBoundary, "感谢反馈，我们会尽快处理")
        // The user may have left the feedback screen while the request ran. The app returns from
        // the screen only if the current Mine screen is still Feedback, so it never returns from a
        // different screen.
        if (currentFeedbackMineSubScreen.value == MineSubScreen.Feedback) {
            returnFromMineSubScreen(authFlowStateHolder, mineSubScreen, pendingAvatarCropUri, phoneRebindChallenge, mineSubScreenHistory)
        }
    }
}

/**
 * Sends the SMS code that confirms an account deletion and opens the deletion form with it.
 */
internal fun requestAccountDeletionCode(
    accountSettingsBusy: Boolean,
    accountSession: UserSession?,
    authRepository: AuthRepository,
    authFlowStateHolder: AuthFlowViewModel,
    accountConfirmation: MutableState<AccountConfirmation?>,
    accountSettingsMessage: MutableState<String?>,
    viewModel: SelfMediaStatsViewModel,
    mineSubScreen: MutableState<MineSubScreen>,
    membershipCenterState: State<MembershipCenterUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) {
    // Does nothing while another account-settings operation is busy or when no account is signed
    // in. The session captured here supplies the user id stored with the challenge.
    if (accountSettingsBusy) return
    val session = accountSession ?: return
    // Cleared before the operation starts rather than inside it, so the confirmation is gone
    // whatever the code request's outcome.
    accountConfirmation.value = null
    authFlowStateHolder.launchAuthOperation(AuthOperation.AccountDeletionCodeRequest) {
        // Any earlier message is cleared at the start of each attempt, so only this attempt's
        // error can show.
        accountSettingsMessage.value = null
        try {
            val challenge = authRepository.requestAccountDeletionCode()
            // Stores the challenge with the user id it was requested for and its retry wait, taken
            // from challenge.retryAfterSeconds.
            accountDeletionState.value = AccountDeletionUiState(
                userId = session.userId,
                challenge = challenge,
                retrySeconds = challenge.retryAfterSeconds,
            )
            // When the code is requested again from the deletion screen itself, that screen is not
            // opened a second time; from anywhere else it opens with the captured session.
            if (mineSubScreen.value != MineSubScreen.AccountDeletion) {
                openMineSubScreen(
                    session, viewModel, mineSubScreen, membershipCenterState, accountFeedbackCoordinator,
                    accountFeedbackBoundary, mineSubScreenHistory, MineSubScreen.AccountDeletion,
                )
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // A failed code request never reaches the assignment above, so accountDeletionState
            // and the current screen stay as they were and only accountSettingsMessage changes.
            accountSettingsMessage.value = error.toUserFacingMessage("验证码发送失败，请重试")
        }
    }
}

/**
 * Deletes the signed-in account with the SMS code. The account's local state is dropped as at a
 * logout and the completion is recorded for the screen that leads back to the login.
 */
internal fun confirmCurrentAccountDeletion(
    accountSettingsBusy: Boolean,
    authRepository: AuthRepository,
    accountSession: UserSession?,
    authFlowStateHolder: AuthFlowViewModel,
    accountSettingsMessage: MutableState<String?>,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    viewModel: SelfMediaStatsViewModel,
    opportunityRepository: OpportunityRepository,
    activeOneClickAttempt: MutableState<AccountLoginAttempt?>,
    postLoginSyncUserId: MutableState<String?>,
    pendingCloudRestoreUserId: MutableState<String?>,
    explicitAccountClearInProgress: MutableState<Boolean>,
    pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    forceLoginAfterLogout: MutableState<Boolean>,
    challengeId: String,
    code: String,
) {
    // Ignored while another account-settings operation is busy or when no account is signed in.
    if (accountSettingsBusy || accountSession == null) return
    authFlowStateHolder.launchAuthOperation(AuthOperation.AccountDeletionConfirm) {
        accountSettingsMessage.value = null
        // Set before the deletion request and reset in finally, so the flag is true for exactly
        // the span of the operation, whether it succeeds, fails or is cancelled.
        explicitAccountClearInProgress.value = true
        try {
            // Local state is cleared only after the server call returns. If the call throws,
            // nothing below runs, and the account's local data, login attempts and pending ids
            // stay as they were.
            val completion = authRepository.deleteAccount(challengeId, code)
            // In-flight detail requests and login attempts are invalidated, and each pending
            // per-user id is nulled, before the view model drops the account state. As a result,
            // none of them still refers to the deleted user once the opportunity repository is
            // switched to no account.
            opportunityApplicationDetailCoordinator.invalidate()
            accountLoginCompletionCoordinator.invalidateAttempts()
            activeOneClickAttempt.value = null
            postLoginSyncUserId.value = null
            pendingCloudRestoreUserId.value = null
            pendingOpportunityTabAfterLogin.value = null
            viewModel.clearAccountStateForLogout()
            opportunityRepository.switchAccount(null, null)
            // Reached only when the deletion and all the clearing above have succeeded. What gets
            // recorded is the completion the server returned.
            markAccountDeletionCompleted(completion)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            accountSettingsMessage.value = error.toUserFacingMessage("注销失败，请重试")
        } finally {
            explicitAccountClearInProgress.value = false
        }
    }
}

/**
 * The Mine tab's route: the frame's screen drawn by SelfMediaStatsAppMineSubScreenContent with the
 * app's state holders.
 */
@Composable
internal fun AnimatedContentScope.MineRouteContent(
    frame: SubScreenFrame<MineSubScreen>,
    accountSession: UserSession?,
    padding: PaddingValues,
    accountSettingsMessage: MutableState<String?>,
    membershipCenterState: State<MembershipCenterUiState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    viewModel: SelfMediaStatsViewModel,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    explicitAccountClearInProgress: MutableState<Boolean>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    forceLoginAfterLogout: MutableState<Boolean>,
    authFlowStateHolder: AuthFlowViewModel,
    opportunityRepository: OpportunityRepository,
    accountSessionStore: SessionStore,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    opportunityListTab: MutableState<OpportunityListTab>,
    state: State<SelfMediaUiState>,
    authRepository: AuthRepository,
    pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    postLoginSyncUserId: MutableState<String?>,
    pendingCloudRestoreUserId: MutableState<String?>,
    launchAuthMessage: MutableState<String?>,
    accountSettingsBusy: Boolean,
    authApi: HttpAuthApi,
    accountDeletionRequestBusy: Boolean,
    accountDeletionConfirmBusy: Boolean,
    templateLauncher: ManagedActivityResultLauncher<String, Uri?>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    currentFeedbackDraftUserId: String,
    feedbackDraftOwnerUserId: MutableState<String?>,
    feedbackCategory: MutableState<String>,
    feedbackContent: MutableState<String>,
    feedbackContact: MutableState<String>,
    feedbackSubmissionOwner: FeedbackSubmissionOwner?,
    feedbackApi: HttpFeedbackApi,
    scope: CoroutineScope,
    currentFeedbackSubmissionOwner: State<FeedbackSubmissionOwner?>,
    currentFeedbackMineSubScreen: State<MineSubScreen>,
    pointsCenterState: State<PointsCenterUiState>,
    mineSubScreen: MutableState<MineSubScreen>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
    calendarOrigin: MutableState<CalendarOrigin>,
    selectedTab: MutableState<AppTab>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    homeSubScreen: MutableState<HomeSubScreen>,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    opportunityOrigin: MutableState<OpportunityOrigin>,
    selectedOpportunity: MutableState<Opportunity?>,
    ledgerSwitcherVisible: MutableState<Boolean>,
    pendingAvatarCropUri: MutableState<Uri?>,
    phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    ledgerCreationVisible: MutableState<Boolean>,
    categoryInitialLevel: MutableState<Int>,
    pendingAuthenticatedMineDestination: MutableState<MineSubScreen?>,
    pendingAuthenticatedMineDestinationOwnerUserId: MutableState<String?>,
    logoutCleanupFailed: MutableState<Boolean>,
    avatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    accountConfirmation: MutableState<AccountConfirmation?>,
    accountDeletionCompletion: MutableState<AccountDeletionCompletion?>,
    activeOneClickAttempt: MutableState<AccountLoginAttempt?>,
    platformMessagesState: State<PlatformMessagesUiState>,
    membershipCodeRedemptionState: State<MembershipCodeRedemptionUiState>,
    importTargetDialogVisible: MutableState<Boolean>,
    feedbackSubmissionState: MutableState<FeedbackSubmissionState>,
    activeValidatedSession: MutableState<UserSession?>,
    activeValidatedLease: MutableState<SessionLease?>,
) {
    // SelfMediaStatsAppMineSubScreenContent returns a value that is called at once with this
    // AnimatedContentScope and the frame. Its arguments go by position, and many share a type
    // (several MutableState<String?>, several Booleans), so a reordering still compiles; keep the
    // order in step with that function's parameters.
    SelfMediaStatsAppMineSubScreenContent(
        accountSession,
        padding,
        accountSettingsMessage,
        membershipCenterState,
        accountFeedbackCoordinator,
        accountFeedbackBoundary,
        viewModel,
        logoutCleanupBusy,
        launchAuthBusy,
        explicitAccountClearInProgress,
        opportunityApplicationDetailCoordinator,
        accountLoginCompletionCoordinator,
        oneClickLoginCoordinator,
        forceLoginAfterLogout,
        authFlowStateHolder,
        opportunityRepository,
        accountSessionStore,
        opportunityCardFormRequestCoordinator,
        opportunityListTab,
        state,
        authRepository,
        pendingOpportunityTabAfterLogin,
        postLoginSyncUserId,
        pendingCloudRestoreUserId,
        launchAuthMessage,
        accountSettingsBusy,
        authApi,
        accountDeletionRequestBusy,
        accountDeletionConfirmBusy,
        templateLauncher,
        exportLauncher,
        currentFeedbackDraftUserId,
        feedbackDraftOwnerUserId,
        feedbackCategory,
        feedbackContent,
        feedbackContact,
        feedbackSubmissionOwner,
        feedbackApi,
        scope,
        currentFeedbackSubmissionOwner,
        currentFeedbackMineSubScreen,
        pointsCenterState,
        mineSubScreen,
        mineSubScreenHistory,
        checkInSuccessPresentation,
        calendarOrigin,
        selectedTab,
        homeSubScreenHistory,
        homeSubScreen,
        opportunityCardForm,
        opportunityOrigin,
        selectedOpportunity,
        ledgerSwitcherVisible,
        pendingAvatarCropUri,
        phoneRebindChallenge,
        ledgerCreationVisible,
        categoryInitialLevel,
        pendingAuthenticatedMineDestination,
        pendingAuthenticatedMineDestinationOwnerUserId,
        logoutCleanupFailed,
        avatarLauncher,
        accountConfirmation,
        accountDeletionCompletion,
        activeOneClickAttempt,
        platformMessagesState,
        membershipCodeRedemptionState,
        importTargetDialogVisible,
        feedbackSubmissionState,
        activeValidatedSession,
        activeValidatedLease,
    )(this, frame)
}
