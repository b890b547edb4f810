/*
 * Packages everything the account deletion code request needs into one no-argument callback, so a
 * caller can hand a single object to UI code and start the request later. Plain values, such as
 * the busy flag and the session, are fixed when the object is built. The MutableState holders,
 * coordinators and view model are passed on as shared references, so the called function works on
 * their contents as they are when invoke runs.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class RequestAccountDeletionCodeAction(
    private val accountSettingsBusy: Boolean,
    private val accountSession: UserSession?,
    private val authRepository: AuthRepository,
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
    /**
     * Each call passes every captured field to requestAccountDeletionCode by name, so reordering
     * the constructor cannot mix up arguments.
     */
    override fun invoke() {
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
