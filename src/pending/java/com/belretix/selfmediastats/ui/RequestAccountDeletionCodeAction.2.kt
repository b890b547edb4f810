/*
 * Packages the account-deletion code request as a no-argument callable. The constructor captures
 * the busy flag, the current session, the auth repository, view models, feedback helpers and the
 * Compose state for confirmation, messages and Mine sub-screen navigation. On invoke, they are all
 * forwarded by name to requestAccountDeletionCode.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.membership.MembershipCenterUiState

/**
 * accountSettingsBusy and accountSession are plain values fixed at construction, so an instance
 * keeps passing the values it was built with. The State and MutableState fields are read live at
 * call time, and membershipCenterState is read-only here.
 */
private class RequestAccountDeletionCodeAction(
    private val accountSettingsBusy: Boolean,
    private val accountSession: UserSession?,
    private val authRepository: AuthRepository?,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val accountConfirmation: MutableState<AccountConfirmation?>,
    private val accountSettingsMessage: MutableState<String?>,
    private val viewModel: SelfMediaStatsViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val membershipCenterState: State<MembershipCenterUiState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        // Each of the twelve captured fields is passed under its own parameter name, so adding a
        // field means adding the matching argument here.
        requestAccountDeletionCode(
            accountSettingsBusy = accountSettingsBusy,
            accountSession = accountSession,
            authRepository = authRepository,
            authFlowStateHolder = authFlowStateHolder,
            accountConfirmation = accountConfirmation,
            accountSettingsMessage = accountSettingsMessage,
            viewModel = viewModel,
            mineSubScreen = mineSubScreen,
            membershipCenterState = membershipCenterState,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
            mineSubScreenHistory = mineSubScreenHistory,
        )
    }
}
