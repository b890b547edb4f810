/*
 * Wraps requestNewLedger as a no-argument callback holding the ui state, the ledger-creation flag,
 * the tab, sub-screen and history holders, membership state, the view model and the account
 * feedback helpers. Invoking it passes all ten captured values on by name and adds no checks of
 * its own.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.membership.MembershipCenterUiState

/**
 * accountSession is a plain nullable value fixed at construction, so an instance built with a null
 * session keeps passing null even if a session exists later. The State holders instead expose
 * whatever they contain when the callee reads them.
 */
internal class RequestNewLedgerAction10(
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
    override fun invoke() {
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
}
