/*
 * Packs the many collaborators and Compose states that logoutAccount takes into one no-argument
 * callback, so a logout trigger can be passed as a plain () -> Unit. Invoking it just forwards
 * every field to logoutAccount in a fixed order.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.opportunities.OpportunityRepository

/**
 * logoutCleanupBusy is a plain Boolean, so its value is fixed when the object is built. If cleanup
 * later starts or ends, this instance still passes the old value, unlike the MutableState fields,
 * which are read at call time.
 */
private class LogoutAccountAction(
    private val logoutCleanupBusy: Boolean,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val authFlowViewModel: AuthFlowViewModel,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val pendingAuthenticatedMineDestination: MutableState<MineSubScreen?>,
    private val pendingAuthenticatedMineDestinationOwnerUserId: MutableState<String?>,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val logoutCleanupFailed: MutableState<Boolean>,
    private val postLoginSyncUserId: MutableState<String?>,
    private val pendingCloudRestoreUserId: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val accountSessionStore: SessionStore,
    private val launchAuthMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional and several share a type, such as the MutableState<String?>
        // user ids and the MutableState<Boolean> flags. Swapping two of them would still compile,
        // so keep this order matched to logoutAccount's parameters.
        logoutAccount(
            logoutCleanupBusy,
            opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator,
            oneClickLoginCoordinator,
            authFlowViewModel,
            viewModel,
            opportunityRepository,
            explicitAccountClearInProgress,
            pendingAuthenticatedMineDestination,
            pendingAuthenticatedMineDestinationOwnerUserId,
            pendingOpportunityTabAfterLogin,
            forceLoginAfterLogout,
            logoutCleanupFailed,
            postLoginSyncUserId,
            pendingCloudRestoreUserId,
            authRepository,
            accountSessionStore,
            launchAuthMessage,
        )
    }
}
