/*
 * Binds submitFeedback to the feedback form fields, the session and lease holders, the login
 * coordinators, the sub-screen navigation state and a coroutine scope, giving a no-argument
 * callback that a button can hold. Calling it hands all thirty captured values to submitFeedback
 * by name. Nothing is read, checked or changed here, so what the submit does with them, including
 * any work it starts in the scope, is decided there.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionLease
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.feedback.FeedbackSubmissionOwner
import com.belretix.selfmediastats.feedback.FeedbackSubmissionState
import com.belretix.selfmediastats.feedback.HttpFeedbackApi
import com.belretix.selfmediastats.opportunities.OpportunityRepository

import kotlinx.coroutines.CoroutineScope

/**
 * The captured values fall into two kinds. MutableState and State holders are shared objects, so
 * the callee sees their contents at the moment of the call, and anything it writes reaches
 * everyone holding them. The plain Booleans logoutCleanupBusy and launchAuthBusy, the
 * currentFeedbackDraftUserId string and the feedbackSubmissionOwner reference are fixed when the
 * instance is built. If those can change, the instance must be rebuilt, or the call passes the
 * values from construction time.
 */
internal class SubmitFeedbackAction107(
    private val feedbackSubmissionOwner: FeedbackSubmissionOwner,
    private val feedbackApi: HttpFeedbackApi,
    private val scope: CoroutineScope,
    private val feedbackSubmissionState: MutableState<FeedbackSubmissionState>,
    private val activeValidatedSession: MutableState<UserSession?>,
    private val activeValidatedLease: MutableState<SessionLease?>,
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
    private val currentFeedbackDraftUserId: String,
    private val feedbackDraftOwnerUserId: MutableState<String?>,
    private val feedbackCategory: MutableState<String>,
    private val feedbackContent: MutableState<String>,
    private val feedbackContact: MutableState<String>,
    private val currentFeedbackSubmissionOwner: State<FeedbackSubmissionOwner?>,
    private val currentFeedbackMineSubScreen: State<MineSubScreen>,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : () -> Unit {
    // For example, an instance built while launchAuthBusy was false still passes false after an
    // auth launch begins. Meanwhile feedbackContent is passed as its holder, so text typed after
    // construction is what the callee reads.
    override fun invoke() {
        // Both the fixed feedbackSubmissionOwner and the currentFeedbackSubmissionOwner State are
        // passed, so the callee receives the owner from construction time and the one current at
        // the call, and the two can differ.
        submitFeedback(
            feedbackSubmissionOwner = feedbackSubmissionOwner,
            feedbackApi = feedbackApi,
            scope = scope,
            feedbackSubmissionState = feedbackSubmissionState,
            activeValidatedSession = activeValidatedSession,
            activeValidatedLease = activeValidatedLease,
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
            accountSessionStore = accountSessionStore,
            currentFeedbackDraftUserId = currentFeedbackDraftUserId,
            feedbackDraftOwnerUserId = feedbackDraftOwnerUserId,
            feedbackCategory = feedbackCategory,
            feedbackContent = feedbackContent,
            feedbackContact = feedbackContact,
            currentFeedbackSubmissionOwner = currentFeedbackSubmissionOwner,
            currentFeedbackMineSubScreen = currentFeedbackMineSubScreen,
            mineSubScreen = mineSubScreen,
            pendingAvatarCropUri = pendingAvatarCropUri,
            phoneRebindChallenge = phoneRebindChallenge,
            mineSubScreenHistory = mineSubScreenHistory,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary
        )
    }
}
