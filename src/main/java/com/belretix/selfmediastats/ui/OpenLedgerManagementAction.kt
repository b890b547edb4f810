/*
 * Bundles the holders, view model, session and feedback services that openLedgerManagement needs
 * into an object of type () -> Unit. It can then be passed anywhere a plain click callback is
 * expected. Every invocation forwards all captured fields unchanged, so the action holds no state
 * of its own.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.membership.MembershipCenterUiState

/**
 * accountSession is captured as a plain value, not a State. An instance keeps the session it was
 * built with, and a changed session needs a new instance.
 */
internal class OpenLedgerManagementAction(
    private val ledgerSwitcherVisible: MutableState<Boolean>,
    private val selectedTab: MutableState<AppTab>,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val accountSession: UserSession?,
    private val viewModel: SelfMediaStatsViewModel,
    private val membershipCenterState: State<MembershipCenterUiState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : () -> Unit {
    override fun invoke() =
        openLedgerManagement(
            ledgerSwitcherVisible = ledgerSwitcherVisible,
            selectedTab = selectedTab,
            mineSubScreen = mineSubScreen,
            mineSubScreenHistory = mineSubScreenHistory,
            accountSession = accountSession,
            viewModel = viewModel,
            membershipCenterState = membershipCenterState,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary
        )
}
