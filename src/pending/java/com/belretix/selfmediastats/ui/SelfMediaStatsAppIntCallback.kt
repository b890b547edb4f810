/*
 * Adapts an Int callback to lambdaAction by fixing the account, auth, feedback and
 * pending-opportunity values up front. The received generation number is appended as the last
 * argument.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.UserSession

private class SelfMediaStatsAppIntCallback(
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val accountSession: UserSession,
    private val viewModel: SelfMediaStatsViewModel,
    private val launchAuthBusy: MutableState<Boolean>,
    private val authFlowState: State<AuthFlowUiState>,
    private val feedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val feedbackBoundary: AccountFeedbackBoundary,
    private val pendingState: MutableState<PendingOpportunityState?>
) : Function1<Int, Unit> {

    /**
     * The generation is passed through as is; no comparison with earlier values happens here.
     */
    override fun invoke(backRequestGeneration: Int) {
        lambdaAction(
            explicitAccountClearInProgress,
            forceLoginAfterLogout,
            accountSession,
            viewModel,
            launchAuthBusy,
            authFlowState,
            feedbackCoordinator,
            feedbackBoundary,
            pendingState,
            backRequestGeneration
        )
    }
}
