package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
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
import com.belretix.selfmediastats.points.PointsCenterUiState
import kotlinx.coroutines.CoroutineScope

/*
 * Content lambda that draws a mine sub-screen frame inside animated content, holding the
 * captured state and collaborators it reads.
 */
private class MineSubScreenFrameContent(
    private val accountSession: UserSession?,
    private val padding: PaddingValues,
    private val accountSettingsMessage: MutableState<String>,
    private val membershipCenterState: State<MembershipCenterUiState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val viewModel: SelfMediaStatsViewModel,
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val accountSessionStore: SessionStore,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val opportunityListTab: MutableState<OpportunityListTab>,
    private val state: State<SelfMediaUiState>,
    private val authRepository: AuthRepository,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    private val postLoginSyncUserId: MutableState<String?>,
    private val pendingCloudRestoreUserId: MutableState<String?>,
    private val launchAuthMessage: MutableState<String>,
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
    private val scope: CoroutineScope,
    private val currentFeedbackSubmissionOwner: State<FeedbackSubmissionOwner?>,
    private val currentFeedbackMineSubScreen: State<MineSubScreen>,
    private val pointsCenterState: State<PointsCenterUiState>,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val checkInSuccessPresentation: MutableState<CheckInSuccessPresentation?>,
    private val calendarOrigin: MutableState<CalendarOrigin>,
    private val selectedTab: MutableState<AppTab>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val homeSubScreen: MutableState<HomeSubScreen>,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val opportunityOrigin: MutableState<OpportunityOrigin>,
    private val selectedOpportunity: MutableState<Opportunity?>,
    private val ledgerSwitcherVisible: MutableState<Boolean>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val ledgerCreationVisible: MutableState<Boolean>,
    private val categoryInitialLevel: MutableState<Int>,
    private val pendingAuthenticatedMineDestination: MutableState<MineSubScreen?>,
    private val pendingAuthenticatedMineDestinationOwnerUserId: MutableState<String?>,
    private val logoutCleanupFailed: MutableState<Boolean?>,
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
) : (AnimatedContentScope, SubScreenFrame<MineSubScreen>, Composer, Int) -> Unit
