package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.PaddingValues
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

import kotlinx.coroutines.CoroutineScope

// The Mine tab's personal-center handlers: the check-in, the quick actions and membership code
// redemption. Every handler takes its dependencies as parameters.

/**
 * Hands the check-in tap to dispatchPersonalCenterCheckIn, which picks a branch from
 * hasSession and presentation.checkedInToday. The first lambda performs a new check-in and
 * the second reuses the summary already shown.
 */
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
    // The login request bundles the busy flags, coordinators and session store, so the
    // dispatcher has what it needs if it routes the tap to sign-in rather than to either
    // lambda.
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
 * Starts the points check-in. The presentation is built only inside the view model's
 * callback, not when the call is made.
 */
private fun runCheckIn(
    viewModel: SelfMediaStatsViewModel,
    checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
    showFeedback: () -> Unit,
) {
    // The presentation uses the summary passed to this callback, not the summary the
    // personal center was showing when tapped.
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
    // The presentation is assigned before showFeedback runs, so it is already in state
    // when the feedback appears.
    checkInSuccessPresentation.value = buildCheckInSuccessPresentation(summary, result)
    showFeedback()
}

// Already checked in today: show the summary unless a presentation is already on screen.
private fun showAlreadyCheckedIn(
    summary: PointsSummary,
    checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
) {
    // A presentation built from a check-in result is never replaced here by the
    // result-less one built from the summary alone.
    if (checkInSuccessPresentation.value == null) {
        checkInSuccessPresentation.value = buildCheckInSuccessPresentation(summary)
    }
}

/**
 * Routes a personal center quick action to its destination.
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
    // Messages, Badges and Points stay inside the mine tab and go through
    // openMineSubScreen with the session and feedback context. Calendar and Opportunities
    // go through the home-tab flows instead.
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
        // CalendarOrigin.Mine records that the calendar was opened from this tab.
        PersonalCenterQuickAction.Calendar -> openCalendar(
            calendarOrigin, selectedTab, homeSubScreenHistory, homeSubScreen,
            opportunityApplicationDetailCoordinator, CalendarOrigin.Mine,
        )
        // OpportunityOrigin.Mine records the origin the same way. The opportunity form and
        // selection state are passed in because openOpportunities receives them together
        // with the home navigation state.
        PersonalCenterQuickAction.Opportunities -> openOpportunities(
            opportunityApplicationDetailCoordinator, opportunityCardFormRequestCoordinator,
            opportunityCardForm, opportunityOrigin, opportunityListTab, selectedOpportunity,
            selectedTab, homeSubScreenHistory, homeSubScreen, OpportunityOrigin.Mine,
        )
    }
}

/**
 * Shows the redemption screen, records its owner and starts redemption, in that order.
 */
internal fun onMembershipRedemptionSubmit(
    accountSession: UserSession?,
    viewModel: SelfMediaStatsViewModel,
    mineSubScreen: MutableState<MineSubScreen?>,
    mineSubScreenOwnerUserId: MutableState<String?>,
) {
    // The screen is switched before the request starts, so the redemption state has a
    // screen to appear on from the first update.
    mineSubScreen.value = MineSubScreen.MembershipRedemption
    // The owner is null when there is no session, so the screen is then tied to no user
    // id.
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
    when {
        !hasSession -> loginRequest.launch()
        checkedInToday -> showCheckedIn()
        else -> checkIn {}
    }
}
