/*
 * Holds the eleven arguments of requestLaunchLoginFromLocalMode and exposes them as a () -> Unit,
 * so the call can be deferred; each invoke forwards them in one call.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

/**
 * logoutCleanupBusy and launchAuthBusy are plain values fixed at construction, so invoke passes
 * them as they were then; the MutableState fields are holders, so the callee reads their current
 * values.
 */
private class RequestLaunchLoginFromLocalModeAction3(
    private val logoutCleanupBusy: Boolean,
    private val launchAuthBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgressState: MutableState<Boolean>,
    private val forceLoginAfterLogoutState: MutableState<Boolean>,
    private val accountSessionStore: SessionStore,
) : () -> Unit {
    override fun invoke() {
        // The order is positional and both Booleans and both MutableState<Boolean> values sit side
        // by side, so a swap would not be a type error; keep it aligned with the callee's
        // parameters.
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy,
            launchAuthBusy,
            opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowStateHolder,
            viewModel,
            opportunityRepository,
            explicitAccountClearInProgressState,
            forceLoginAfterLogoutState,
            accountSessionStore,
        )
    }
}
