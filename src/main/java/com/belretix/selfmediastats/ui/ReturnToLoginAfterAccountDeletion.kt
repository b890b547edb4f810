/*
 * Packages the return-to-login step after account deletion as a no-argument callback. It holds the
 * request coordinator, the auth view model and the Compose state holders that this step uses. Each
 * call passes the same MutableState references to returnToLoginAfterAccountDeletion, so its writes
 * land in the caller's live state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

/**
 * Implementing () -> Unit lets an instance stand wherever a plain callback lambda is expected.
 */
internal class ReturnToLoginAfterAccountDeletion(
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    private val accountSettingsMessage: MutableState<String?>,
    private val accountConfirmation: MutableState<AccountConfirmation?>,
    private val selectedTab: MutableState<AppTab>,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val launchAuthMessage: MutableState<String?>
) : () -> Unit {
    /**
     * Arguments are positional, so their order must stay matched to the function's parameter list.
     */
    override fun invoke() {
        returnToLoginAfterAccountDeletion(
            opportunityApplicationDetailCoordinator,
            authFlowStateHolder,
            explicitAccountClearInProgress,
            pendingOpportunityTabAfterLogin,
            accountSettingsMessage,
            accountConfirmation,
            selectedTab,
            mineSubScreen,
            mineSubScreenHistory,
            forceLoginAfterLogout,
            launchAuthMessage
        )
    }
}
