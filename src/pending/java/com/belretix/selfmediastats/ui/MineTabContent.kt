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

// Content lambda of the mine tab: the state it captures, plus the handlers for the personal center
// check-in, the quick actions and membership code redemption.
internal class MineTabContent(
    val accountSession: UserSession?,
    val padding: PaddingValues,
    val accountSettingsMessage: MutableState<String>,
    val membershipCenterState: State<MembershipCenterUiState>,
    val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    val accountFeedbackBoundary: AccountFeedbackBoundary,
    val viewModel: SelfMediaStatsViewModel,
    val logoutCleanupBusy: Boolean,
    val launchAuthBusy: Boolean,
    val explicitAccountClearInProgress: MutableState<Boolean>,
    val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    val oneClickLoginCoordinator: OneClickLoginCoordinator,
    val forceLoginAfterLogout: MutableState<Boolean>,
    val authFlowStateHolder: AuthFlowViewModel,
    val opportunityRepository: OpportunityRepository,
    val accountSessionStore: SessionStore,
    val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    val opportunityListTab: MutableState<OpportunityListTab>,
    val selfMediaState: State<SelfMediaUiState>,
    val authRepository: AuthRepository,
    val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab>,
    val postLoginSyncUserId: MutableState<String>,
    val pendingCloudRestoreUserId: MutableState<String>,
    val launchAuthMessage: MutableState<String>,
    val accountSettingsBusy: Boolean,
    val authApi: HttpAuthApi,
    val accountDeletionRequestBusy: Boolean,
    val accountDeletionConfirmBusy: Boolean,
    val templateLauncher: ManagedActivityResultLauncher<String, Uri>,
    val exportLauncher: ManagedActivityResultLauncher<String, Uri>,
    val currentFeedbackDraftUserId: String?,
    val feedbackDraftOwnerUserId: MutableState<String>,
    val feedbackCategory: MutableState<String>,
    val feedbackContent: MutableState<String>,
    val feedbackContact: MutableState<String>,
    val feedbackSubmissionOwner: FeedbackSubmissionOwner,
    val feedbackApi: HttpFeedbackApi,
    val scope: CoroutineScope,
    val currentFeedbackSubmissionOwner: State<FeedbackSubmissionOwner>,
    val currentFeedbackMineSubScreen: State<MineSubScreen>,
    val pointsCenterState: State<PointsCenterUiState>,
    val mineSubScreen: MutableState<MineSubScreen>,
    val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    val checkInSuccessPresentation: MutableState<CheckInSuccessPresentation>,
    val calendarOrigin: MutableState<CalendarOrigin>,
    val selectedTab: MutableState<AppTab>,
    val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    val homeSubScreen: MutableState<HomeSubScreen>,
    val opportunityCardForm: MutableState<OpportunityCardFormState>,
    val opportunityOrigin: MutableState<OpportunityOrigin>,
    val selectedOpportunity: MutableState<Opportunity>,
    val ledgerSwitcherVisible: MutableState<Boolean>,
    val pendingAvatarCropUri: MutableState<Uri>,
    val phoneRebindChallenge: MutableState<SmsCodeChallenge>,
    val ledgerCreationVisible: MutableState<Boolean>,
    val categoryInitialLevel: MutableState<Int>,
    val pendingAuthenticatedMineDestination: MutableState<MineSubScreen>,
    val pendingAuthenticatedMineDestinationOwnerUserId: MutableState<String>,
    val logoutCleanupFailed: MutableState<Boolean>,
    val avatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri>,
    val accountConfirmation: MutableState<AccountConfirmation>,
    val accountDeletionCompletion: MutableState<AccountDeletionCompletion>,
    val activeOneClickAttempt: MutableState<AccountLoginAttempt>,
    val platformMessagesState: State<PlatformMessagesUiState>,
    val membershipCodeRedemptionState: State<MembershipCodeRedemptionUiState>,
    val importTargetDialogVisible: MutableState<Boolean>,
    val feedbackSubmissionState: MutableState<FeedbackSubmissionState>,
    val activeValidatedSession: MutableState<UserSession>,
    val activeValidatedLease: MutableState<SessionLease>,
) : Function4<Any?, Any?, Any?, Any?, Unit> {

    // Every handler takes its dependencies as parameters instead of reading the instance
    // properties, so none of them needs a MineTabContent instance to run.
    companion object {
        /**
         * Hands the check-in tap to dispatchPersonalCenterCheckIn, which picks a branch from
         * hasSession and presentation.checkedInToday. The first lambda performs a new check-in and
         * the second reuses the summary already shown.
         */
        private fun checkInFromPersonalCenter(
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
            checkInSuccessPresentation: MutableState<CheckInSuccessPresentation>,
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
            checkInSuccessPresentation: MutableState<CheckInSuccessPresentation>,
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
            checkInSuccessPresentation: MutableState<CheckInSuccessPresentation>,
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
            checkInSuccessPresentation: MutableState<CheckInSuccessPresentation>,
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
        private fun onQuickAction(
            accountSession: UserSession?,
            viewModel: SelfMediaStatsViewModel,
            accountSettingsMessage: MutableState<String>,
            membershipCenterState: State<MembershipCenterUiState>,
            accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
            accountFeedbackBoundary: AccountFeedbackBoundary,
            mineSubScreen: MutableState<MineSubScreen>,
            calendarOrigin: MutableState<CalendarOrigin>,
            selectedTab: MutableState<AppTab>,
            homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
            homeSubScreen: MutableState<HomeSubScreen>,
            opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
            opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
            opportunityCardForm: MutableState<OpportunityCardFormState>,
            opportunityOrigin: MutableState<OpportunityOrigin>,
            selectedOpportunity: MutableState<Opportunity>,
            opportunityListTab: MutableState<OpportunityListTab>,
            action: PersonalCenterQuickAction,
        ) {
            // Messages, Badges and Points stay inside the mine tab and go through
            // openMineSubScreen with the session and feedback context. Calendar and Opportunities
            // go through the home-tab flows instead.
            when (action) {
                PersonalCenterQuickAction.Messages -> openMineSubScreen(
                    accountSession, viewModel, accountSettingsMessage, membershipCenterState,
                    accountFeedbackCoordinator, accountFeedbackBoundary, mineSubScreen, MineSubScreen.Messages,
                )
                PersonalCenterQuickAction.Badges -> openMineSubScreen(
                    accountSession, viewModel, accountSettingsMessage, membershipCenterState,
                    accountFeedbackCoordinator, accountFeedbackBoundary, mineSubScreen, MineSubScreen.Badges,
                )
                PersonalCenterQuickAction.Points -> openMineSubScreen(
                    accountSession, viewModel, accountSettingsMessage, membershipCenterState,
                    accountFeedbackCoordinator, accountFeedbackBoundary, mineSubScreen, MineSubScreen.Points,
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
                    opportunityCardForm, opportunityOrigin, selectedOpportunity, opportunityListTab,
                    selectedTab, homeSubScreenHistory, homeSubScreen, OpportunityOrigin.Mine,
                )
            }
        }

        /**
         * Shows the redemption screen, records its owner and starts redemption, in that order.
         */
        private fun redeemMembershipCodeFromMine(
            accountSession: UserSession?,
            viewModel: SelfMediaStatsViewModel,
            mineSubScreen: MutableState<MineSubScreen>,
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
    }
}
