/*
 * Wraps requestNewLedger as a no-argument callback bound to the UI state, the ledger-creation
 * flag, the tab and Mine-screen holders, the view model and the feedback services. Holders are
 * passed through as references, so their current values apply at call time. accountSession is the
 * exception: it is a plain value, fixed when the instance is built.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.membership.MembershipCenterUiState

/**
 * The class is private, so only code in this file can construct it.
 */
private class RequestNewLedgerAction(
    private val state: State<SelfMediaUiState>,
    private val ledgerCreationVisible: MutableState<Boolean>,
    private val selectedTab: MutableState<AppTab>,
    private val accountSession: UserSession?,
    private val viewModel: SelfMediaStatsViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val membershipCenterState: State<MembershipCenterUiState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>
) : () -> Unit {
    /**
     * Arguments are named, so the constructor's field order need not match requestNewLedger's
     * parameter order.
     */
    override fun invoke() =
        requestNewLedger(
            state = state,
            ledgerCreationVisible = ledgerCreationVisible,
            selectedTab = selectedTab,
            accountSession = accountSession,
            viewModel = viewModel,
            mineSubScreen = mineSubScreen,
            membershipCenterState = membershipCenterState,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
            mineSubScreenHistory = mineSubScreenHistory
        )
}
